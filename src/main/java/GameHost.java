/*
 * Callbacks for the title, a finished game's score and final image, and exit.
 */
import javax.microedition.lcdui.Image;

public interface GameHost {

    public String getTitle();
    public void onGameEnded(int score,Image lastView);
    public void exitApp();
}
