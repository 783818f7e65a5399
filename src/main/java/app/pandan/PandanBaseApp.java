/*
 * Base styled application that maps page type codes to the styles that render them and loads the
 * app configuration. createStyles pairs each code with a style and takes the notifier, list and
 * map renderers from abstract methods that subclasses supply. load reads the configuration,
 * applies translations and chooses the sound used for push notifications.
 */
package app.pandan;

import app.poi.page.ConstructionPageHtml;
import app.poi.page.DragDropPageRenderer;
import app.poi.page.DragDropPuzzlePage;
import app.poi.page.HomePage;
import app.poi.page.InfoPageStyle;
import app.poi.page.LexiquePageStyle;
import app.poi.page.ListPageStyle;
import app.poi.page.PoiGameStyle;
import app.poi.page.PoiInfoStyle;
import app.poi.page.PoiPageStyle;
import app.poi.page.PoiVideoPageStyle;
import app.poi.page.QuizPageStyle;
import app.poi.page.RouteHtmlStyle;
import app.poi.page.WelcomePage;

import core.content.links.UrlBuilder;
import core.content.render.ContextTypes;
import core.content.render.StyleTable;
import core.content.render.StyledApplication;
import core.lib.i18n.I18n;
import core.engine.controls.ControlHelper;

import java.io.InputStream;
import java.util.List;

public abstract class PandanBaseApp extends StyledApplication {

	@Override
	public StyleTable.Entry[] createStyles() {

		// Codes 153 and 163 each get a list renderer from a separate createListRenderer call; code
		// 70 gets the notifier control and code 167 the map renderer.
		return new StyleTable.Entry[] {
				new StyleTable.Entry(510,
						new WelcomePage()),
				new StyleTable.Entry(10,
						new HomePage()),
				new StyleTable.Entry(80,
						new RouteHtmlStyle()),
				new StyleTable.Entry(30,
						new PoiPageStyle()),
				new StyleTable.Entry(31,
						new PoiVideoPageStyle()),
				new StyleTable.Entry(100,
						new PoiInfoStyle()),
                                new StyleTable.Entry(60,
                                                new QuizPageStyle()),
				new StyleTable.Entry(50,
						new ListPageStyle()),
				new StyleTable.Entry(53,
							new LexiquePageStyle()),
						new StyleTable.Entry(70,
								createNotifier()),
			new StyleTable.Entry(500,
								new InfoPageStyle()),
			new StyleTable.Entry(320,
					new DragDropPuzzlePage()),
			new StyleTable.Entry(321,
									new PoiGameStyle()),
			new StyleTable.Entry(322,
										new ConstructionPageHtml()),
				new StyleTable.Entry(324,
											new DragDropPageRenderer()),
						 		new StyleTable.Entry(153,
				createListRenderer()),
									new StyleTable.Entry(163,
									createListRenderer()),
									new StyleTable.Entry(167,
									createMapRenderer()) };
	}
		


	@Override
	public void load(InputStream initialConf,
			InputStream userConfiguration,
			UrlBuilder builder, List plugins, String assetRoot) {
		// The configuration is loaded first so the getSetting call below can read it.
		super.loadConfiguration(initialConf, userConfiguration, builder,
				plugins, assetRoot);
		I18n.apply(this);
		//settings
		 defaultPushSound = getSetting("defaultSoundForPush");
		 // A missing or empty defaultSoundForPush setting falls back to CuculusC.wav.
		 if (defaultPushSound==null || defaultPushSound.length() == 0) {
		 defaultPushSound = "CuculusC.wav";
		 }


	}

	public abstract ControlHelper createNotifier();
	
	public abstract ContextTypes createListRenderer();
	
	public abstract ContextTypes createMapRenderer();
	
	@Override
	public String getName() {
		return "pandan";
	}
}
