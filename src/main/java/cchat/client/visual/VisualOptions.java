package cchat.client.visual;

import cchat.client.CCClient;
import cchat.client.windows.Options;
import cchat.common.Literals;
import cchat.common.message.MsgLAVS;
import cchat.common.message.MsgREQP;

import java.awt.Choice;
import java.awt.Label;
import java.util.Properties;
import java.util.Vector;

public class VisualOptions extends Options
{
	/**
	 * current url of our own Avatar
	 */
	public String currentAv;
	
	/**
	 * list of all avatars the client side supports.
 	 * Used in Options to build the avatar chooser
	 */
	public Vector avList;
	
	/**
	 * Value is retained from the Client;
	 */
	public void setup(MsgREQP rq, CCClient d)
	{
		super.setup(rq, d);
		currentAv = rq.avatarURL;
	}
	
	/**
	 * Set the list of possible avatars. 
	 * Add all avatars supported to the list.
	 * Do not forget to make the finally selected avatar the
	 * currently selected one.
	 *
	 * My special version : always select what the client
	 * currently has, and do not rely on the Options original order of choices.
	 */
	 
	public void setAvatars(MsgLAVS lavs)
	{
		int load = -1;
		String name;
		avList = lavs.avatarList;
		for (int i = 0; i < avList.size(); i++)
		{
			name = ((Properties)avList.elementAt(i)).getProperty("avName");
			if (((Properties)avList.elementAt(i)).getProperty("avURL").equals(
				((VisualClient)boss).currentAv))
				load = i;
			PubAvatars.addItem(name);
			PubAvatars.enable();
		}
		PubAvatars.addItem(Literals.translate(114));
		if (load >= 0)
			PubAvatars.select(load);
		else
			PubAvatars.select(Literals.translate(114));

	}
	
	
	// extra-constants ...
	// so that we can redefine placeComponents()

	public int getHeight()
	{
		return 310;
	}
	
	/**
	 * This will redo the positions for every component.
	 * Whether new ones are inserted or some removed !
	 */
	public void placeComponents()
	{
		super.placeComponents();
		
		L5 = new Label(Literals.translate(113));
		L5.reshape(this.insets().left + 21, this.insets().top + 132, 119, 15);
		add(L5);

		PubAvatars = new Choice();
		PubAvatars.disable(); // until we hear else
		add(PubAvatars);
		PubAvatars.reshape(this.insets().left + 140, this.insets().top + 128, 224, 116);

	}
	
	
	/**
	 * fill in the avatar infos for this user.
	 * We use the selected avatar
	 */
	public void returnInfo()
	{
		super.returnInfo();
		if (PubAvatars.getSelectedIndex() >= 0)
		{
			Properties p = null;
			try
			{
				p = (Properties) avList.elementAt(PubAvatars.getSelectedIndex());
			}
			catch (Exception e)
			{}
			if (p != null)
			{
				myStuff.avatarURL = p.getProperty("avURL");
				// and now update
				currentAv = myStuff.avatarURL;
			}
		}
	}
	
	/**
	 * label and chooser for the public avatars
	 */
	Label L5;
	Choice PubAvatars;

}
