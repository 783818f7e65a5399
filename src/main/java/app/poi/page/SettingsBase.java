/*
 * Declares the slot and index lookups that each concrete page class must supply, on top of the
 * quiz-answer handling inherited from QuizAnswers; it holds no state of its own.
 */
package app.poi.page;

public abstract class SettingsBase extends QuizAnswers {

    public abstract int getGoodDiaporamaSlot();
    
    public abstract int getGoodFullscreenSlot();
    
    public abstract int getGoodMediaIndex();
    
    /**
     * Unlike the argument-free getters, this and getFullscreenSlot take an int whose meaning is
     * left to each implementation.
     */
    public abstract int getDiaporamaSlot( int v );
    
    public abstract int getFullscreenSlot( int v );
    
    public abstract int getGoodDescriptionIndex();
    
    public abstract int getWrongPoiMediaIndex();
    
    public abstract int getWrongMediaIndex();
    
    public abstract int getWrongPoiDescriptionIndex();
    
    public abstract int getWrongDescriptionIndex();
    
    public abstract int getPageCode();
}
