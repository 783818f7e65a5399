package app.poi.page;

/**
 * Declares only the meta and field indexes that each page type must supply for its questions, good
 * answers and bad answers.
 */
public abstract class SettingsBase extends QuizAnswers {

    public abstract int getQuestionTextIndex();
    
    public abstract int getGoodAnswerIndex();
    
    public abstract int getGoodAnswerAudioIndex();
    
    public abstract int getGoodAnswerImageIndex( int v );
    
    public abstract int getGoodAnswerLegendIndex( int v );
    
    public abstract int getSecondQuestionIndex();
    
    public abstract int getSecondGoodAnswerIndex();
    
    public abstract int getSecondGoodAnswerAudioIndex();
    
    public abstract int getSecondGoodAnswerImageIndex();
    
    public abstract int getQuestionIndex();
    
    public abstract int getFirstBadAnswerIndex();
}
