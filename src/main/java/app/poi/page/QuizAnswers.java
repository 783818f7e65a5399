package app.poi.page;

import java.util.concurrent.ConcurrentHashMap;

import core.content.page.PageRequest;
import core.content.render.ContextTypes;

/**
 * Préparer les réponses du quiz.
 * 
 */
public abstract class QuizAnswers extends MediaListBuilder {

    /** Réponses du quiz mélangées : action GET et texte de chaque réponse. */
    public String[][] getQuizAnswers(final PageRequest s, final ContextTypes.RenderInput r) {
        // Results are cached by resource id in a static map shared by every instance, so once
        // cached the same order is returned on every call; r is not read.
        String[][] l = cache.get(s.getId());
        if ( l != null ) {
            return l;
        }
        // else calculer les réponses mélangés
        String goodAnswer = s.getTextSlot(1).getText();
        final String badAnswers[] = new String[2];
        badAnswers[0] = s.getTextSlot(2).getText();
        boolean hasTwoBadAnswers = badAnswers[0] != null && badAnswers[0].length() != 0;
        final int answersCount;
        badAnswers[1] = s.getTextSlot(3).getText();
        // With no third field, only two answers are built, and the result is left uncached so it
        // is reshuffled on each call.
        if ( ! (badAnswers[1] != null && badAnswers[1].length() != 0) ) {
            badAnswers[1] = "";
            hasTwoBadAnswers = false;
            answersCount = 2;
        } else {
            answersCount = 3;
        }
        l = new String[answersCount][2];
        int badAnswer = 0;
        final double rand = Math.random();
        //  0 ≤   0 < rand ≤  1 ⇒ good-answer-0
        //  0 <   1 < rand ≤  2 ⇒ bad-answer1-0
        //  0 < answerscount - 1 < rand ≤ answerscount ⇒ bad-answer2-0
        for ( int a=0; a < answersCount; a++ ) {
            // The slot a with a/n < rand ≤ (a+1)/n gets the good answer, and the others take the
            // bad answers in order. Example: n=3, rand=0.5 puts good in slot 1, bad1 in slot 0 and
            // bad2 in slot 2.
            if ( rand > ((double)a / (double)answersCount) && rand <= ((double)(a+1) / (double)answersCount)) {
                l[a][0] = "getQuizzAnswer?id=" + s.getId() + "&answer=good";
                l[a][1] = goodAnswer;
            } else {
              l[a][0] = "getQuizzAnswer?id=" + s.getId() + "&answer=bad" + (++badAnswer);
              l[a][1] = badAnswers[badAnswer-1];
            }
        }
        if ( hasTwoBadAnswers ) {
            cache.put(s.getId(), l);        
        }
        return l;
    }

    /**
     * @param urlGet numéro de l'action du bloc-réponse.
     * @return 1 pour "bad1", sinon 2.
     */
    public int toAnswerIndex(final String urlGet) { 
        // Case-insensitive; every other value, including "good", maps to 2. A null urlGet throws.
        return urlGet.equalsIgnoreCase("bad1") ? 1 : 2;
    }
    
    /**
     * 1 only for "good", in any case; everything else is 0.
     */
    public int parseGoodFlag( final String urlGet ) {
        if ( urlGet.equalsIgnoreCase("good") ) {
            return 1;
        }
        return 0;
    }
    
    /** Réponses mélangées par identifiant de ressource, conservées quand les deux mauvaises réponses sont fournies. */
    public static ConcurrentHashMap<String, String[][]> cache = new ConcurrentHashMap<String, String[][]>();
}
