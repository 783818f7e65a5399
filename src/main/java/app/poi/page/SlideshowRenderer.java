/*
 * Builds text and inline JavaScript for a slideshow page. loadSlides reads image and legend
 * parameters from an archive file into Slide objects, and the build methods turn those slides into
 * script variables for the thumbnail and fullscreen viewers. Text helpers rewrite "campoi:" links
 * and adjust spaces before punctuation for the current I18n language; getProcessedText chains both
 * over a request description. The menu, home-link and session methods read the id stored under
 * PreferenceKeys.CURRENT_FOI_ID in the request's AppContext and switch their output on whether it
 * is set. updateCurrent sets current and hasSelection together, and getCurrentUrl and isSelected
 * read them back.
 */
package app.poi.page;

import core.content.AppContext;
import core.content.render.ContextTypes;
import core.content.render.RequestContext;
import app.core.engine.context.image.ImageSizes;
import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.archive.param.IntParameter;
import app.core.engine.data.archive.param.LegendListParameter;
import app.core.engine.data.archive.param.LegendParameter;
import app.core.engine.data.archive.param.ListParameter;
import app.core.engine.data.archive.param.ListParameterImpl;
import app.core.engine.data.model.Attribute;
import core.content.page.Attributes;
import core.content.page.PageRequest;
import app.core.engine.data.model.geometry.Geometry;
import app.core.engine.data.model.geometry.PointGeometry;
import core.content.links.UrlBuilder;
import core.lib.i18n.I18n;
import core.lib.route.PreferenceKeys;
import com.briravio.portal.geotransform.IGeoTransformer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class SlideshowRenderer implements ContextTypes
{
	/**
	 * Set only by updateCurrent: true exactly when current was found.
	 */
	public boolean hasSelection;
	public boolean enabled;
	public static final AppContext.ParserHelper helper;
	/**
	 * Null until updateCurrent finds a target; getCurrentUrl returns "" while it is null.
	 */
	public Target current;
	/**
	 * Length of the "campoi:" prefix (7), assigned in the static block; used to step past the
	 * prefix.
	 */
	public static final int OFFSET;
	
	public SlideshowRenderer()
	{
		this.hasSelection = false;
		this.enabled = false;
		this.current = null;
	}
	
	// Appends the source id and a unique element id to every "campoi:" link of the text.
	public static String rewriteCampoiLinks(final String text, final String from)
	{
		int pos = text.indexOf("campoi:");
		if (pos == -1) 
		{
			return text;
		}
		
		int p1;
		int p2;
		int p3;
		String ref;
		final StringBuffer buff = new StringBuffer(text.length() + 50);
		int ref_cpt = 0;
		// t is the text up to and including the first prefix; each loop pass appends the pending t
		// before handling the reference after it.
		String t = text.substring(0, pos + SlideshowRenderer.OFFSET);
		while (true) 
		{
			buff.append(t);
			if (pos == -1) 
			{
				return buff.toString();
			}
			// The reference ends at whichever quote comes first after the prefix; if neither
			// exists, it runs to the end of the text.
			p1 = text.toLowerCase().indexOf("'", pos + SlideshowRenderer.OFFSET);
			p2 = text.toLowerCase().indexOf("\"", pos + SlideshowRenderer.OFFSET);
			if (p1 == -1) 
			{
				p3 = p2;
			} 
			else 
			{
				p3 = ((p2 == -1) ? p1 : Math.min(p1, p2));
			}
			if (p3 == -1) 
			{
				ref = text.substring(pos + SlideshowRenderer.OFFSET);
			} 
			else 
			{
				ref = text.substring(pos + SlideshowRenderer.OFFSET, p3);
			}
			// For "<a href='campoi:42'>Go</a>" with from "p1" this writes "42&from=p1'
			// id="campoi_42_0">"; the quote kept is single only when the single quote was the
			// nearer one. ref_cpt numbers the links, so a repeated reference still gets distinct
			// ids.
			buff.append(ref).append("&").append("from").append("=").append(from).append((p3 == p1) ? "'" : "\"").append(" id=\"campoi_").append(ref).append("_").append(ref_cpt++).append("\">");
			// Copying resumes after the next ">" following the quote, so any attributes between
			// the quote and ">" are not copied.
			final int p4 = text.indexOf(">", p3);
			final int p5 = text.indexOf("</a>", p4);
			// The link body is copied unchanged; if no "</a>" follows, p5 is -1 and this substring
			// throws.
			buff.append(text.substring(p4 + 1, p5)).append("</a>");
			pos = text.toLowerCase().indexOf("campoi:", p5 + 4);
			// t carries the plain text between this link's "</a>" and the next prefix, prefix
			// included, or the tail of the text when no link is left.
			t = ((pos == -1) ? text.substring(p5 + 4) : text.substring(p5 + 4, pos + SlideshowRenderer.OFFSET));
		}
	}
	
	public static String addNonBreakingSpaces(String text)
	{
		// Null or empty input is returned as is, so getProcessedText can pass a null description
		// through.
		if (text == null || text.length() == 0) 
		{
			return text;
		}
		final String lang = I18n.getLanguage().toUpperCase();
		// English drops the space before : ? ! ;. Other languages make it a non-breaking space, so
		// "Prix : 5" becomes "Prix&nbsp;: 5".
		if ("EN".equals(lang)) 
		{
			text = text.replace(" :", ":").replace(" ?", "?").replace(" !", "!");
		} 
		else 
		{
			text = text.replace(" :", "&nbsp;:").replace(" ?", "&nbsp;?").replace(" !", "&nbsp;!");
		}
		text = text.replace(" ;", ("EN".equals(lang) ? ";" : "&nbsp;;"));
		return text;
	}
	
	public static String formatDistance(final float d)
	{
		// Zero or negative distances produce an empty string.
		if (d <= 0.0f) 
		{
			return "";
		}
		final NumberFormat format = new DecimalFormat();
		String suffix = "";
		float val = d;
		// Values strictly above 1000 switch to kilometres with one decimal: 1500 gives "1.5 km"
		// with the default locale's separator, while 250.4 gives "250 m".
		if (d > 1000.0f) 
		{
			suffix = " km";
			val = d / 1000.0f;
			format.setMaximumFractionDigits(1);
		} 
		else 
		{
			suffix = " m";
			format.setMaximumFractionDigits(0);
		}
		return format.format(val) + suffix;
	}
	
	public static int codeToType(final int code)
	{
		// Only the listed codes map to 1; every other code gives -1.
		int type = -1;
		switch (code) 
		{
			case 30:
			case 31:
			case 50:
			case 53:
			case 60:
			case 80:
			case 100: 
			{
				type = 1;
				break;
			}
		}
		return type;
	}
	
	public String toSlug(final String value)
	{
		return value.trim().replace(' ', '-');
	}
	
	public int orderOf(final int code)
	{
		// Maps 153 to 1, 31 to 2 and 30 to 3; any other code gives -1.
		int ord = -1;
			if (code == 153)
			{
				ord = 1;

			}
			else if (code == 30)
			{
				ord = 3;

			}
			else if (code == 31)
			{
				ord = 2;

			}
	
			return ord;
		}
	
	public String ensureHttpPrefix(String url)
	{
		url = url.trim();
		if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) 
		{
			url = "http://" + url;
		}
		return url;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public boolean hasCampoiLink(final String text)
	{
		// The prefix match is case-sensitive, and text no longer than the prefix is rejected.
		return text != null && text.length() > SlideshowRenderer.OFFSET && text.indexOf("campoi:") != -1;
	}
	
	public boolean isSelected()
	{
		return this.hasSelection;
	}
	
	public String formatDuration(final int duration)
	{
		// -1 marks an unknown duration and prints "?".
		if (duration == -1) 
		{
			return "?";
		}
		final DecimalFormat df = new DecimalFormat("00");
		// Milliseconds become mm:ss with two-digit fields: 125000 gives "02:05". Minutes are not
		// capped, so 3725000 gives "62:05".
		return df.format(TimeUnit.MILLISECONDS.toMinutes(duration)) + ":" + df.format(TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
	}
	
	public String buildGoBackUrl(final Map params)
	{
		String goBack = "";
		String roomRef = (String)params.get("roomId");
		// azimuth is added only after a non-empty roomId, e.g.
		// "goBack?TS=<millis>&roomId=R1&azimuth=90". The timestamp makes each URL distinct.
		if (roomRef != null && roomRef.length() > 0) 
		{
			goBack = goBack + "&roomId=" + roomRef;
			roomRef = (String)params.get("azimuth");
			if (roomRef != null && roomRef.length() > 0) 
			{
				goBack = goBack + "&azimuth=" + roomRef;
			}
		}
		goBack = "goBack?TS=" + System.currentTimeMillis() + goBack;
		return new Target(goBack).url;
	}
	
	public String getFontSizeScript()
	{
		final StringBuffer out = new StringBuffer();
		// The emitted function selects M or L for those exact names and XL for any other value.
		out.append("\nfunction camOut_setBodyFontSize(fontSize)\t{ if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } else { fontManager.setFontSizeXL(); } return fontSize; }\n");
		return out.toString();
	}
	
	/**
	 * Emits three arrays that are parallel by slide index: image sources, legends, and [width,
	 * height] pairs. An empty list yields [""],[""],[].
	 */
	public String buildFullscreenScript(final List<Slide> slides)
	{
		// loadSlides gives null for an archive without images: the callers' hasFS pages then get the empty arrays.
		if (slides == null)
			return buildFullscreenScript(new LinkedList<Slide>());
		final StringBuffer out = new StringBuffer();
		out.append("var swiperFull;");
		out.append("var checkIfCurrentSlideIsLastSlide = 0;");
		out.append("var isFullLegendeDisplayed = true;");
		out.append("var isFullLegendeToggleClicked = false;");
		out.append("var isFullDiaporamaBeingDisplayed = false;");
		out.append("var buttonLegendeText = \"");
		out.append(I18n.getString("diaporama.fs.legend"));
		out.append("\";");
		out.append("var img_fullscreen = new Array([\"");
		final Iterator<Slide> srcIt = slides.iterator();
		while (srcIt.hasNext()) 
		{
			out.append(srcIt.next().src);
			if (srcIt.hasNext()) 
			{
				out.append("\",\"");
			}
		}
		out.append("\"],[\"");
		final Iterator<Slide> legendIt = slides.iterator();
		while (legendIt.hasNext()) 
		{
			String legend = legendIt.next().legend;
			if (legend != null) 
			{
				// Quotes in legends are backslash-escaped so they cannot end the JavaScript string
				// literal; a null legend becomes "".
				legend = legend.replace("'", "\\'");
				legend = legend.replace("\"", "\\\"");
			} 
			else 
			{
				legend = "";
			}
			out.append(legend);
			if (legendIt.hasNext()) 
			{
				out.append("\",\"");
			}
		}
		out.append("\"],");
		// With two slides the result has the form new Array(["a","b"],["x",""],[[w,h],[w,h]]).
		out.append("[");
		final Iterator<Slide> sizeIt = slides.iterator();
		while (sizeIt.hasNext()) 
		{
			out.append("[");
			final Slide slide = sizeIt.next();
			out.append(slide.width);
			out.append(",");
			out.append(slide.height);
			out.append("]");
			if (sizeIt.hasNext()) 
			{
				out.append(",");
			}
		}
		out.append("]);");
		return out.toString();
	}
	
	public List<Slide> loadSlides(final ArchiveFile page, final UrlBuilder ub)
	{
		List result = null;
		// Returns null when the image list is missing or empty, or when every built src is null.
		ListParameter listImg = (ListParameterImpl)page.getParameter("imageFlash");
		if (listImg == null) 
		{
			System.err.println("WTF diaporama sans param listImg imageFlash");
			return null;
		}
		int size = listImg.size();
		if (size == 0) 
		{
			System.err.println("WTF diaporama param listImg imageFlash vide");
			return null;
		}
		result = new LinkedList();
		// Every slide gets the same size: index 0 of the array is the width and index 1 the
		// height.
		final int[] sizes = ImageSizes.getSizes(page);
		LegendParameter legend_param = (LegendListParameter)page.getParameter("legends");
		
		int i = 1;
		final Iterator it = listImg.iterator();
		while (it.hasNext())
		{
			final Slide slide = new Slide();
			slide.src = ub.build((String)it.next(), true);
			if (legend_param != null && legend_param.size() != 0) 
			{
				// Legend i-1 pairs with image i. Without a legends parameter, legend stays null
				// and the fullscreen script prints "".
				slide.legend = addNonBreakingSpaces(legend_param.get(i - 1));
			}
			
			// Positions start at 1 and still advance for images whose src is null, so the kept
			// slides can show gaps.
			slide.position = i++;
			slide.height = sizes[1];
			slide.width = sizes[0];
			if (slide.src != null) 
			{
				result.add(slide);
			}
		}
		if (result.size() == 0) 
		{
			return null;
		}
		return result;
	}
	
	public String buildThumbScript(final List<Slide> slides, final int pause)
	{
		final StringBuffer out = new StringBuffer();
		out.append("var swiperThumb;");
		// diapoDelai takes the pause in milliseconds, as returned by getPauseDelay.
		out.append("var diapoDelai = ").append(pause).append(";");
		out.append("var contain_img_if_ratio_under = 1.33;");
		out.append("var contain_img_if_ratio_above = 2;");
		return out.toString();
	}
	
	public int getPauseDelay(final ArchiveFile page)
	{
		int pause = 0;
		final IntParameter intParam = (IntParameter)page.getParameter("nPauseImage");
		if (intParam == null) 
		{
			System.err.println("WTF diaporama sans param IntParameter time");
			return 0;
		}
		final int time = intParam.getValue();
		// Values up to 1000 are read as seconds and values above as milliseconds: 5 gives 5000 and
		// 1500 stays 1500. A missing parameter gives 0.
		if (time <= 1000) 
		{
			pause = time * 1000;
		} 
		else 
		{
			pause = time;
		}
		return pause;
	}
	
	public String buildScrollScript(final String elementIdToScrollTo)
	{
		final StringBuffer out = new StringBuffer();
		// A null or empty id gives hasElementToScrollTo = false and an empty string.
		out.append("var hasElementToScrollTo = ").append((elementIdToScrollTo == null || elementIdToScrollTo.length() == 0) ? "false" : "true").append("; var elementIdToScrollTo = '").append((elementIdToScrollTo == null || elementIdToScrollTo.length() == 0) ? "" : elementIdToScrollTo).append("';");
		return out.toString();
	}
	
	public String getProcessedText(final PageRequest request)
	{
		final String raw = request.getDescription();
		// Links are rewritten only when the description is longer than the prefix, with the
		// request id as the from value.
		if (raw != null && raw.length() > SlideshowRenderer.OFFSET) 
		{
			return addNonBreakingSpaces(rewriteCampoiLinks(raw, request.getId()));
		}
		return addNonBreakingSpaces(raw);
	}
	
	public String trimText(String text)
	{
		return text.trim();
	}
	
	public Slide getFirstSlide(final ArchiveFile file)
	{
		Slide result = null;
		final ListParameter img_param = (ListParameterImpl)file.getParameter("imageFlash");
		if (img_param == null) 
		{
			System.err.println("WTF diaporama sans param listImg imageFlash");
			return null;
		}
		final int size = img_param.size();
		if (size == 0) 
		{
			return null;
		}
		final int[] sizes = ImageSizes.getSizes(file);
		final Iterator i = img_param.iterator();
		if (i.hasNext()) 
		{
			result = new Slide();
			// Unlike loadSlides, src is the raw list entry, not a URL from UrlBuilder, and no
			// legend is set.
			result.src = (String)i.next();
			result.position = 1;
			result.height = sizes[1];
			result.width = sizes[0];
		}
		return result;
	}
	
	public boolean hasSession(final RequestContext context)
	{
		return (String) context.get(AppContext.class).get(PreferenceKeys.CURRENT_FOI_ID) != null;
	}
	
	public boolean isSessionDifferent(final String session, final RequestContext context)
	{
		// differs ends true only when an id is stored and session is null or different; with no
		// stored id it is false.
		boolean differs = true;
		final String localSession = (String) context.get(AppContext.class).get(PreferenceKeys.CURRENT_FOI_ID);
		if (localSession == null) 
		{
			differs = false;
		} 
		else if (session != null && localSession.equals(session)) 
		{
			differs = false;
		}
		return differs;
	}
	
	public boolean canShow(final RequestContext context)
	{
		return true;
	}
	
	public String buildFlagsScript(final boolean enableDiapo, final boolean fullscreen)
	{
		final StringBuffer out = new StringBuffer();
		out.append("var hasFS = ").append(fullscreen ? "true" : "false").append(";");
		// Each wider overload appends one more flag to this output, so hasFS and hasDiapo always
		// come first.
		out.append("var hasDiapo = ").append((!enableDiapo) ? "false" : "true").append(";");
		return out.toString();
	}
	
	public String buildFlagsScript(final boolean enableDiapo, final boolean fullscreen, final boolean enableAudio)
	{
		final StringBuffer out = new StringBuffer();
		out.append(this.buildFlagsScript(enableDiapo, fullscreen));
		out.append("var hasAudio = ").append(enableAudio ? "true" : "false").append(";");
		return out.toString();
	}

	public String buildLongDescScript(final boolean enableDiapo, final boolean fullscreen, final boolean enableAudio, final boolean enableLongDescription)
	{
		final StringBuffer out = new StringBuffer();
		out.append(this.buildFlagsScript(enableDiapo, fullscreen, enableAudio));
		out.append("var hasLongDescription = ").append(enableLongDescription ? "true" : "false").append(";");
		return out.toString();
	}
	
	public String getNavLink(final PageRequest request, final RequestContext context)
	{
		String link = null;
		// A link is built only for point geometry and only when the context supplies a
		// transformer; otherwise null is returned.
		if (request.hasGeometry() && request.getGeometry() instanceof PointGeometry) 
		{
			Geometry geom = request.getGeometry();
			final IGeoTransformer transformer = context.get(AppContext.class).getGeoTransformer();
			if (transformer != null) 
			{
				final double[] c = transformer.transform(geom.getX(), geom.getY(), geom.getZ());
				// The transformed coordinates are written in reverse order: a result of [2.35,
				// 48.85] gives "nav:48.85,2.35".
				link = "nav:" + c[1] + "," + c[0];
			}
		}
		return link;
	}
	
	public String getMapScript()
	{
		final StringBuffer out = new StringBuffer();
		out.append("function camOut_carteOrienter() { mapManager.changeOrientation(); }");
		out.append("function camOut_carteRecentrer() { mapManager.refocus(); }");
		out.append("function camOut_carteZoomMoins() { mapManager.zoomOut(); }");
		out.append("function camOut_carteZoomPlus() { mapManager.zoomIn(); }");
		return out.toString();
	}
	
	public String getMenuItemStyle(final RequestContext context)
	{
		return "main_menu_item";
	}
	
	public String getMenuItemClass(final RequestContext context)
	{
		final String session = (String) context.get(AppContext.class).get(PreferenceKeys.CURRENT_FOI_ID);
		if (session != null) 
		{
			return "main_menu_item";
		}
		return "main_menu_item main_menu_item_disabled";
	}
	
	public String getActiveMenuClass(final String menu, final RequestContext context)
	{
		final String session = (String) context.get(AppContext.class).get(PreferenceKeys.CURRENT_FOI_ID);
		// The active class needs the stored id to equal menu; without a stored id the item is
		// disabled.
		if (session != null && menu != null && session.equals(menu)) 
		{
			return "main_menu_item main_menu_item_active";
		}
		return "main_menu_item" + ((session == null) ? " main_menu_item_disabled" : "");
	}
	
	public String getHomeLink(final RequestContext context)
	{
		final String session = (String) context.get(AppContext.class).get(PreferenceKeys.CURRENT_FOI_ID);
		if (session != null) 
		{
			// With a stored id the home link opens that item's info page; otherwise it opens the
			// home page.
			return "javascript:jsGo.go('getInfoFoi?id=" + session + "')";
		}
		return "javascript:jsGo.go('getHomePage')";
	}
	
	public String getCurrentUrl()
	{
		if (this.current != null) 
		{
			return this.current.url;
		}
		return "";
	}
	
	public Target findFoiTarget(PageRequest request, int def, int index) 
	{
		final Attributes o = request.getAttributes(index);
		if (o == null || o.size() == 0) 
		{
			return null;
		}
		final Attribute a = o.get(0);
		if (a == null) 
		{
			return null;
		}
		// The first attribute value becomes id and the others follow as id1, id2, …: values A, B,
		// C give "getInfoFoi?id=A&id1=B&id2=C&TS=<millis>".
		String id = a.getValue();
		if (o.size() > 1) 
		{
			for (int i = 1; i < o.size(); ++i) 
			{
				id = id + "&id" + i + "=" + o.get(i).getValue();
			}
		}
		// The attributes' own value is parsed into Target.number, which stays -1 when it is not an
		// integer.
		return new Target("getInfoFoi?id=" + id + "&TS=" + System.currentTimeMillis(), o.getValue());
	}
	
	public int updateCurrent(final PageRequest request, final int tabIndex)
	{
		// Looks up the first attribute (def 0) in tab tabIndex; returns 1 and sets hasSelection
		// when a target is found, else 0.
		this.current = this.findFoiTarget(request, 0, tabIndex);
		int ret = 0;
		if (this.current != null) 
		{
			ret = 1;
			this.hasSelection = true;
		} 
		else 
		{
			this.hasSelection = false;
		}
		return ret;
	}
	
	public int getProgressPercent(final List<Slide> slides)
	{
		// Reads only the first slide. Integer division truncates, so height 3 over width 8 gives
		// 37. An empty list or a width of 0 throws.
		return slides.get(0).height * 100 / slides.get(0).width;
	}
	
	static 
	{
		helper = new AppContext.ParserHelper();
		// OFFSET must be set before any link method runs; the static block does this when the
		// class is initialised.
		OFFSET = "campoi:".length();
	}

	/**
	 * Holds named playback settings (auto-play, delay, label and size) as plain public fields set
	 * in one constructor.
	 */
	public static class Marker
		{
			public String name;
			public boolean autoPlay;
			public int delay;
			public String label;
			public int width;
			public int height;
			
			public Marker(final String name, final boolean autoPlay, final int delay, final String label, final int width, final int height) 
			{
				this.name = name;
				this.autoPlay = autoPlay;
				this.delay = delay;
				this.label = label;
				this.width = width;
				this.height = height;
			}
	}
	
	/**
	 * One image of the slideshow; position is 1-based, in the order of the image list.
	 */
	public static class Slide
	{
		 public int position;
		 public int height;
		 public int width;
		 public String src;
		 public String legend;
	}



	
	/**
	 * Inner, non-static class, so it is created through a SlideshowRenderer instance, as
	 * buildGoBackUrl and findFoiTarget do.
	 */
	public class Target
	{
		 public String url;
		 /**
		  * -1 unless the second constructor gets a string that parses as an int.
		  */
		 public int number;
		 
		 public Target(final String u) 
		 {
			this.number = -1;
			this.url = u;
		 }
		 public Target(final String u, final String n) 
		 {
			this.number = -1;
			this.url = u;
			if (n != null && n.length() != 0) 
			{
				try 
				{
					// A non-numeric value is ignored and number stays -1.
					this.number = Integer.parseInt(n);
				}
				catch (NumberFormatException e) {}
			}
		}
	}

}
