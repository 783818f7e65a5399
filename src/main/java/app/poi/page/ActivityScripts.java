package app.poi.page;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.content.page.PageRequest;
import app.core.engine.data.model.Attribute;
import core.content.page.Attributes;
import app.core.content.page.FragmentSlot;
import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.archive.param.ListParameter;
import app.core.engine.data.archive.param.LegendParameter;
import core.content.render.ContextTypes;
import core.content.render.RequestContext;
import app.core.engine.context.image.ImageSizes;
import core.content.links.UrlBuilder;

/**
 * Générateur de scripts des pages contenu.
 * 
 */
public abstract class ActivityScripts extends ContextTypes.RenderTypeSupport implements ContextTypes
{
    /** Le contenu est activé si {@link #info} a pu être créée par {@link #loadInfo}. */
    public boolean enabled = true;
    /** Identification de l'information/média qui a été utilisée pour calculer {@link #enabled}. */
    public ContentInfo info = null;
    /**
     * Set by the game pages; not read anywhere.
     */
    public boolean debugMode = false;
    
    /** Information utilisée pour déterminer si le contenu est activé. */
    public class ContentInfo {
    /**
     * licensingLimit stays -1 when metaInteger is null, empty or not a valid int; the
     * NumberFormatException is swallowed on purpose so a bad value never blocks creating the info.
     */
    public ContentInfo( final String url, final String metaInteger ) {
        super();
        this.url = url;
        if ( metaInteger != null && metaInteger.length() != 0 ) {
            try {
                this.licensingLimit = Integer.parseInt(metaInteger);                    
            } catch (NumberFormatException e) {}                  
        }
    }
    /** URL de requête de l'information. */
    public String url;
    /** Valeur entière de la méta-donnée, -1 si absente ou non numérique. */
    public int licensingLimit = -1;
}    

    /**
     * @return l'URL de l'information, vide si aucune.
     */
    public String getInfoUrl() {
        // Empty rather than null when loadInfo has not run or found no media.
        return info != null ? info.url : "";
    }

    /**
     * @return les données pour les vignettes du diaporama, null si aucune.
     */
    public static List<GallerySlide> getSlides( final ArchiveFile s, final UrlBuilder r ) {
        // Returns null, never an empty list, when there is nothing to show, so callers test for
        // null only.
        final List<GallerySlide> slides = new LinkedList<GallerySlide>();
        // The "imageFlash" parameter must be a ListParameter; any other type makes this cast
        // throw ClassCastException.
        ListParameter imagesParameter = (ListParameter)s.getParameter("imageFlash");
        if ( imagesParameter == null ) {
            System.err.println("WTF diaporama sans param listImg imageFlash");            
            return null;
        }
        if ( imagesParameter.size() == 0 ) {
            System.err.println("WTF diaporama param listImg imageFlash vide");            
            return null;
        }
        // Every slide gets the same size: wh[0] is the width and wh[1] the height.
        final int[] wh = ImageSizes.getSizes(s);
        final LegendParameter legendsParam = (LegendParameter)s.getParameter("legends");
        // Slide numbers are 1-based; legends are read by the same position, 0-based, so image 1
        // takes legend 0.
        int i = 1;
        for ( Iterator<?> it = imagesParameter.iterator(); it.hasNext(); ) {
            final GallerySlide slide = new GallerySlide();
            slide.url = r.build((String) it.next(), true);
            if ( legendsParam != null && legendsParam.size() != 0 ) {
                slide.legend = legendsParam.get(i-1);
            }
            // The counter advances even when the slide is dropped below, so kept slides can have
            // gaps in index, e.g. 1, 3.
            slide.index = i++;
            slide.height = wh[1];
            slide.width = wh[0];
            // Images whose local URL cannot be built are skipped rather than sent with a null URL.
            if ( slide.url != null ) {
                slides.add(slide);
            }
        }
        return slides.size() == 0 ? null : slides;
    }

    /** Paramètres du jeu de construction pour les rendre accessible au navigateur Web. */
    public static String buildConstructionScript( final String imgRoot, final String id, final String args ) {
        StringBuilder b = new StringBuilder();
        // args is appended verbatim and must already be a JavaScript expression. Example: imgRoot
        // "/img", id "42" gives chemin_et_prefixe_images="/img/42/42"; the comma makes both
        // variables part of one var statement.
        b.append("var chemin_et_prefixe_images=\"" ).append(imgRoot).append("/").append(id);
        b.append("/").append(id).append("\",\n");
        b.append("parametres_jeu_construction=").append(args).append(";");
        return b.toString();
    }

    /** Paramètres du jeu de coloriage pour les rendre accessible au navigateur Web. */
    public static String buildColoringScript( String imgRoot, final String id, final String args ) {
        final StringBuilder b = new StringBuilder();
        // Same layout as the construction script; only the second variable name differs.
        b.append("var chemin_et_prefixe_images=\"" ).append(imgRoot).append("/").append(id);
        b.append("/").append(id).append("\",\n");
        b.append("parametres_jeu_coloriage=").append(args).append(";");
        return b.toString();
    }

    /**
     * @param i indice entre 3 et 5 inclus.
     * @return le nom de l'élément à déposer (5 pour tout autre indice que 3 ou 4).
     */
    public String getDropElementName(final int i) {
        // Any index other than 3 or 4, including values outside 3..5, falls back to element 5.
        return i == 3 ? "element_to_drop_3" : i == 4 ? "element_to_drop_4" : "element_to_drop_5";
    }

    /** Couple élément à déposer - zone acceptrice. */
    public class ElementPair {
    public ElementPair( final String aElement, final String aTarget ) {
        target = aTarget;
        element = aElement;
    }
    /** La zone acceptrice. */
    public String target;
    /** L'élément à déposer. */
    public String element;
}

    /**
     * @param s la représentation mémoire d'une ressource composée.
     * @return couples des éléments à déposer et des zones acceptrices.
     */
    public List<ElementPair> getElementPairs( final PageRequest s ) {
        // Metas 4/5, 6/7, 8/9, 10/11, 12/13 and 14/15 hold element/target pairs, so at most six
        // pairs, kept in that order. A pair is added only when both texts are non-empty; getText()
        // must not return null for a present meta, or length() throws.
        final List<ElementPair> pairs = new LinkedList<ElementPair>();
        FragmentSlot m = s.getSlot(4);
        if ( m != null ) {
            final String a = m.getFileName();
            m = s.getSlot(5);
            if ( m != null && a.length() > 0 ) {
                final String b = m.getFileName();
                if ( b.length() > 0 ) {
                    pairs.add(new ElementPair(a, b));
                }
            }
        }
        m = s.getSlot(6);
        if ( m != null ) {
            final String a = m.getFileName();
            m = s.getSlot(7);
            if ( m != null && a.length() > 0 ) {
                final String b = m.getFileName();
                if ( b.length() > 0 ) {
                    pairs.add(new ElementPair(a, b));
                }
            }
        }
        m = s.getSlot(8);
        if ( m != null ) {
            final String a = m.getFileName();
            m = s.getSlot(9);
            if ( m != null && a.length() > 0 ) {
                final String b = m.getFileName();
                if ( b.length() > 0 ) {
                    pairs.add(new ElementPair(a, b));
                }
            }
        }
        m = s.getSlot(10);
        if ( m != null ) {
            final String a = m.getFileName();
            m = s.getSlot(11);
            if ( m != null && a.length() > 0 ) {
                final String b = m.getFileName();
                if ( b.length() > 0 ) {
                    pairs.add(new ElementPair(a, b));
                }
            }
        }
        m = s.getSlot(12);
        if ( m != null ) {
            final String a = m.getFileName();
            m = s.getSlot(13);
            if ( m != null && a.length() > 0 ) {
                final String b = m.getFileName();
                if ( b.length() > 0 ) {
                    pairs.add(new ElementPair(a, b));
                }
            }
        }
        m = s.getSlot(14);
        if ( m != null ) {
            final String a = m.getFileName();
            m = s.getSlot(15);
            if ( m != null && a.length() > 0 ) {
                final String b = m.getFileName();
                if ( b.length() > 0 ) {
                    pairs.add(new ElementPair(a, b));
                }
            }
        }
        return pairs;
    }

    /**
     * @param p les paramètres du jeu de glisser-déplacer.
     * @return scripts de la page HTML (JavaScript ECMA5) du jeu de glisser-déplacer.
     */
    public String getDragDropScript( final String p ) {
        final StringBuilder b = new StringBuilder();
        // Produire les paramètres du jeu
        b.append("var parametres_jeu_glisser_deposer = ").append(p).append("\n");
        return b.toString();
    }

    /**
     * @param s la représentation mémoire d'une ressource composée.
     * @return script déclarant le fichier audio à jouer, ou null s'il n'y en a pas.
     */
    public String getAudioScript( final PageRequest s, final RequestContext r ) {
        // When meta 3 is absent or empty, the script declares audio_to_play as JavaScript null;
        // this method never returns Java null. The text goes between single quotes as-is, so it
        // must not contain a quote or a line break.
        final FragmentSlot m = s.getSlot(3);
        if ( m == null || m.getFileName() == null || m.getFileName().length() == 0 ) {
            return "var audio_to_play = null;";
        }
        // else
        return "var audio_to_play = '" + m.getFileName() + "';\n";
    }

    /**
     * Must match the "slide_" + n keys written by getGalleryJson.
     */
    private static final String SLIDE_NUMBER_PREFIX = "gallery_array['slide_";
    /** Vignette d'un diaporama. */
    public static class GallerySlide {
    /** Numéro du dia dans le diaporama. */
    public int index;
    /** Hauteur en pixels de la vignette. */
    public int height;
    /** Largeur en pixels de la vignette. */
    public int width;
    /** URL locale de la vignette. */
    public String url;
    /** La légende associée à la vignette. */
    public String legend;    
}
    
    /**
     * @param slides les vignettes du diaporama.
     * @return script déclarant gallery_array : URL, largeur et hauteur de chaque vignette.
     */
    public  String getGalleryJson( final List<GallerySlide> slides ) {
        // Keys follow list position (slide_1..slide_n), not GallerySlide.index, so gaps in index
        // do not matter. A null list gives "var gallery_array={};". A JSONException drops only
        // that slide. Legends are not exported.
        final JSONObject galleryJson = new JSONObject();
        if ( slides != null ) {
            for ( int i=0; i < slides.size(); i++ ) {
                try {
                    final JSONObject slide = new JSONObject();
                    slide.put("url", slides.get(i).url);
                    slide.put("width", slides.get(i).width);
                    slide.put("height", slides.get(i).height);
                    galleryJson.put("slide_" + (i+1), slide);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final String script = "var gallery_array=" + galleryJson.toString() + ";";            
        System.err.println("getImageListAsJsonString " + script);
        return script;
    }

    /**
     * @param slides les vignettes du diaporama.
     * @return appel JavaScript ECMA5 pour afficher le diaporama des images.
     */
    public String getPhotoSwipeScript( final List<GallerySlide> slides ) {
        // Three slides give javascript:initPuzzlePhotoSwipe([gallery_array['slide_1'],
        // gallery_array['slide_2'], gallery_array['slide_3']]);. A null list gives "". slide_1 is
        // always referenced, so the list should not be empty, which getSlides guarantees by
        // returning null instead.
        final String jsonGal = slides != null ? "javascript:initPuzzlePhotoSwipe(["+SLIDE_NUMBER_PREFIX+"1']" 
                : "";
        if ( slides != null ) {
            String s = jsonGal;
            for ( int i=1; i < slides.size(); i++ ) {
                s += ", gallery_array['slide_"+(i+1)+"']";
            }
            s += "]);";
            System.err.println("getPhotoSwipeAsString " + s); 
            return s;
        }
        // else
        System.err.println("getPhotoSwipeAsString " + jsonGal);
        return jsonGal;
    }

    /**
     * @param s la représentation mémoire du parcours géolocalisé.
     * @param pId indice du paramètre du média servant à tester si le contenu est activé.
     * @return 1 = contenu activé, 0 = contenu désactivé.
     */
    public int loadInfo( final PageRequest s, final int pId ) {
        // Sets info and enabled together so they always agree; the second argument of createInfo
        // is ignored.
        info = createInfo(s, 0, pId);
        if ( info != null ) {
            enabled = true;
            return 1;
        }
        // else
        enabled = false;
        return 0;
    }

    /**
     * @param s la représentation mémoire contenant des métas-média.
     * @param n non utilisé.
     * @param pId indice du paramètre média servant à tester si le contenu est activé.
     * @return l'information sous forme de requête GET, ou null si le paramètre est absent ou vide.
     */
    public ContentInfo createInfo( final PageRequest s, final int n, final int pId ) {
        // The local list hides the info field. The first item is the id; later items become id1,
        // id2..., e.g. A, B, C gives getInfoFoi?id=A&id1=B&id2=C&TS=…. TS makes every URL
        // distinct. Only the first item is checked for null. The list value feeds licensingLimit.
        final Attributes info = s.getAttributes(pId);
        if ( info != null && info.size() != 0 ) {
            final Attribute v = info.get(0);
            if ( v != null ) {
                String mediaParamsStr = v.getValue();
                if ( info.size() > 1 ) {
                    for ( int i=1; i < info.size(); i++ ) {
                        mediaParamsStr += "&id"+i+"="+info.get(i).getValue();
                    }
                }
                return new ContentInfo("getInfoFoi?id=" + mediaParamsStr + "&TS=" + System.currentTimeMillis(), info.getValue());                    
            }
        }
        return null;
    }
}
