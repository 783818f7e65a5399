/*
 * Serves the answer page of a quiz. Under the render lock it looks up the page named by the posted
 * id, loads its content source and builds a request context of shared services. It then renders
 * the page with an answer style whose slot and index numbers are fixed in this class. The result,
 * or an error message, goes out through the Reply from the service context, and the finally block
 * releases the lock whatever happens.
 */
package app.info;

import app.poi.page.QuizAnswerStyle;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.Reply;
import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.content.links.UrlBuilder;
import core.content.lock.RenderLock;
import core.content.page.PageRequest;
import core.content.poi.PoiSource;
import core.content.render.ArrayRequestContext;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.content.stats.Statistics;
import core.handlers.BaseHandler;
import core.style.BodyStyleKeys;
import core.style.BodyStyleProvider;
import core.visits.VisitKeys;

import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;
import java.util.Map;

public class QuizHandler extends BaseHandler {

    /**
     * Each override fixes the slot or index that one part of the answer page uses; for example,
     * good answers use media index 2 and wrong answers media index 3.
     */
    public ContextTypes quizStyle = new QuizAnswerStyle() {
        @Override
        public  int getDiaporamaSlot(int i) {
            return 5;
        }

        @Override
        public  int getFullscreenSlot(int i) {
            return 6;
        }

        @Override
        public int getPageCode() {
            return 5;
        }

        @Override
        public int getWrongDescriptionIndex() {
            return 5;
        }

        @Override
        public int getGoodDiaporamaSlot() {
            return 3;
        }

        @Override
        public int getWrongPoiDescriptionIndex() {
            return 7;
        }

        @Override
        public int getGoodFullscreenSlot() {
            return 4;
        }

        @Override
        public int getGoodDescriptionIndex() {
            return 4;
        }

        @Override
        public int getWrongPoiMediaIndex() {
            return 4;
        }

        @Override
        public int getGoodMediaIndex() {
            return 2;
        }

        @Override
        public int getWrongMediaIndex() {
            return 3;
        }
    };

    @Override
    public void handle(
            final Request request,
            final Response response) throws IOException {
        ServiceContext handlerContext = getServiceContext();

        Reply reply = (Reply)
                handlerContext
                        .get(ContentKeys.REPLY);
        RenderLock lock = (RenderLock) handlerContext.get(ContentKeys.LOCK);
        AppContext ctx = (AppContext) handlerContext
                .get(ContentKeys.APP_CONTEXT);
        ResourceLoader rs = (ResourceLoader) ctx
                .get(ContentKeys.RESOURCE_LOADER);
        BodyStyleProvider bodyStyle = (BodyStyleProvider) handlerContext
                .get(BodyStyleKeys.KEY);

        // Each quiz answer request is recorded once, with value 1, for the current session before
        // the lock is taken.
        Statistics.getTracker(handlerContext).record(Statistics.getSession(handlerContext), 1);

        ContentIndex idx = ctx.getContentIndex();

        try {
            lock.lock();
            Map _post = getParameters(request);

            String poiId = (String) _post.get("id");

            PoiSource src = null;
            PageRequest pageRequest = null;
            // For an unknown id the IndexException is only printed; pageRequest and src stay null
            // and are still handed to the style.
            try {
                pageRequest = idx.getPage(poiId);
                src = idx.getSources().getSource(
                        pageRequest.getType());
                // The source is loaded before rendering so the style reads loaded content.
                src.load();
            } catch (IndexException e) {
                e.printStackTrace();
            }

            UrlBuilder urlBuilder = (UrlBuilder)ctx.get(ContentKeys.URL_BUILDER);

            // Quiz styles receive the services in this order, together with the posted parameters,
            // the page source and the visits that the answer lists mark.
            RequestContext renderContext = new ArrayRequestContext(
                    new Object[]{rs, ctx, urlBuilder, src, _post,
                            bodyStyle, ctx.getContentIndex(), handlerContext.get(VisitKeys.POI_VISITS_NOTIFIER_KEY)});
            try {

                PageResult r = quizStyle.style(pageRequest, renderContext);

                reply.send(response, r);
            } catch (RenderException e) {
                e.printStackTrace();
                reply.sendError(
                        response,
                        "cannot get quiz anwser page !");
            }
        } finally {
            // Releasing in finally frees the lock for other handlers even when rendering or
            // sending throws.
            lock.unlock();
        }

    }

}
