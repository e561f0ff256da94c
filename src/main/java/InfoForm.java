/*
 * Form with a single Back command; choosing it returns control through the owner's onTimeout, the
 * same call ImageCanvas makes on a key press.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener {
	private Cave2 owner=null;
    private Command backCommand=new Command("Back", Command.BACK, 1);
        
	public InfoForm(Cave2 owner, String title) {
		super(title);
		this.owner = owner;
		addCommand(backCommand);
		setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {
    	if (c == backCommand) 
    		owner.onTimeout();
    }
}
