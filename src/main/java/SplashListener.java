/**
 * Receives SplashCanvas's timeout call and also declares a title getter.
 */
public interface SplashListener {
	public abstract void onTimeout();
	public abstract String getTitle();
}
