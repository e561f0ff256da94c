import javax.microedition.lcdui.Image;

public interface GameHost {

    public String getTitle();
    public void onGameEnded(int score,Image start);
    public void exitApp();
}
