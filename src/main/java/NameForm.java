/*
 * Form titled "Identity" holding one text field. The title argument becomes the field's label, and
 * OK sends that label together with the entered text to the owner's saveIdentity.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameForm extends Form implements CommandListener {
	private Cave2 owner=null;
    private String label=null, initialValue=null;
    private TextField nameField=null;
    private Command okCommand=new Command("OK", Command.BACK, 1);
    
	public NameForm(Cave2 owner, String title, String defaultName) {
		super("Identity");
		this.owner = owner;
		this.label = title;
		this.initialValue = defaultName;
		buildForm();
    }
    
    public void buildForm() {
    	// Input is limited to 128 characters of any kind and starts out filled with defaultName.
    	nameField = new TextField(this.label, this.initialValue, 128, TextField.ANY);
    	
    	this.append(nameField);
    	
		addCommand(okCommand);
		setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {
    	if (c == okCommand) {
    		owner.saveIdentity(label, nameField.getString());
    	}
    }
}
