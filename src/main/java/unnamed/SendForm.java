/*
 * Chat compose form for the LCDUI display. open clears the text and rebuilds the form through
 * showForm, showing either a single private-message target or the channel choice. The insert
 * commands hand control back to the owner GameScreen with BagScreen.state set to 3 or 4.
 * setInsertedItem and appendText are the entry points for putting an item or text back into this
 * form. Sending writes request 130 and returns to the game screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import net.ByteBuffer;

public final class SendForm extends Form implements CommandListener {
	/**
	 * Set to this in the constructor; all form changes go through it.
	 */
	public Form self;

	public String targetName;

	public int targetId;

	public GameScreen owner;

	public Command sendCommand;

	public Command backCommand;

	public Command insertItemCommand;

	public Command removeItemCommand;

	public Command insertEmojiCommand;

	public TextField messageField;

	public ChoiceGroup targetGroup;

	public ChoiceGroup channelGroup;

	/**
	 * Channel index of the last non-private message, reused when open is given a negative channel.
	 */
	public byte savedChannel;

	/**
	 * Bag slot of the attached item, -1 when none; it is sent as is with each message.
	 */
	private int insertedSlot;

	private String insertedText;

	private StringItem insertedLabel;

	public SendForm(String title, GameScreen screen) {
		super(title);
		this.targetName = null;
		this.targetId = 0;
		this.savedChannel = 0;
		this.insertedSlot = -1;
		this.insertedText = null;
		this.insertedLabel = null;
		this.owner = screen;
		this.self = this;
		this.sendCommand = new Command("发送", 8, 1);
		this.insertEmojiCommand = new Command("插入表情", 8, 1);
		this.insertItemCommand = new Command("插入物品", 8, 1);
		this.removeItemCommand = new Command("删除物品", 8, 1);
		this.insertedLabel = new StringItem("已插入物品:", "无");
		this.backCommand = new Command("返回", 3, 1);
		this.messageField = new TextField("发送内容：", "", 50, 0);
		this.channelGroup = new ChoiceGroup("频道", 1);
		this.channelGroup.append("普通", null);
		this.channelGroup.append("队伍", null);
		this.channelGroup.append("公会", null);
		this.channelGroup.append("世界", null);
		boolean[] flags = new boolean[this.channelGroup.size()];
		flags[0] = true;
		this.channelGroup.setSelectedFlags(flags);
		this.messageField.setString("");
		this.targetGroup = new ChoiceGroup("发送给:", 1);
		this.targetGroup.append("", null);
		boolean[] targetFlags = new boolean[1];
		targetFlags[0] = true;
		this.targetGroup.setSelectedFlags(targetFlags);
		// Builds the initial layout with no target and the first channel selected.
		this.showForm(null, 0, 0);
	}

	/**
	 * Commands are removed before being added again, so the form starts from a known set: send,
	 * emoji, insert item and back, with no remove command. A non-null targetName shows only that
	 * name; otherwise the channel list is shown with index channel selected.
	 */
	private void showForm(String targetName, int targetId, int channel) {
		this.targetName = targetName;
		this.targetId = targetId;
		this.self.deleteAll();
		this.self.removeCommand(this.removeItemCommand);
		this.self.removeCommand(this.insertItemCommand);
		this.self.removeCommand(this.insertEmojiCommand);
		this.self.removeCommand(this.backCommand);
		this.self.addCommand(this.sendCommand);
		this.self.addCommand(this.insertEmojiCommand);
		this.self.addCommand(this.insertItemCommand);
		this.self.append(this.messageField);
		if (targetName != null) {
			this.targetGroup.deleteAll();
			this.targetGroup.append(targetName, null);
			boolean[] flags = new boolean[1];
			flags[0] = true;
			this.targetGroup.setSelectedFlags(flags);
			this.self.append(this.targetGroup);
		} else {
			boolean[] flags = new boolean[this.channelGroup.size()];
			flags[channel] = true;
			this.channelGroup.setSelectedFlags(flags);
			this.self.append(this.channelGroup);
		}
		this.insertedLabel.setText("无");
		this.self.append(this.insertedLabel);
		this.self.addCommand(this.backCommand);
		this.self.setCommandListener(this);
	}

	private void refreshInsertCommand() {
		this.self.removeCommand(this.removeItemCommand);
		this.self.removeCommand(this.insertItemCommand);
		if (this.insertedSlot >= 0) {
			this.insertedLabel.setText(this.insertedText);
			this.self.addCommand(this.removeItemCommand);
		} else {
			this.insertedLabel.setText("无");
			this.self.addCommand(this.insertItemCommand);
		}
	}

	/**
	 * Maps the caller's channel code to a list index: 3, 4 and 5 become 1, 2 and 3 (team, guild,
	 * world), a negative code restores savedChannel, and any other code selects 0 (普通). For
	 * example, open(null, 0, 4) opens with 公会 selected.
	 */
	public final void open(String targetName, int targetId, int channel) {
		this.messageField.setString("");
		if (channel == 3 || channel == 4 || channel == 5) {
			channel -= 2;
		} else if (channel < 0) {
			channel = this.savedChannel;
		} else {
			channel = 0;
		}
		this.showForm(targetName, targetId, channel);
	}

	/**
	 * Text that would push the field past its 50-character maximum is dropped whole rather than
	 * cut short.
	 */
	public final void appendText(String value) {
		String combined = this.messageField.getString() + value;
		if (combined.length() <= this.messageField.getMaxSize()) {
			this.messageField.setString(combined);
		}
	}

	public final void setInsertedItem(int slot, String display) {
		this.insertedSlot = slot;
		this.insertedText = display;
		this.refreshInsertCommand();
	}

	private void clearInsertedItem() {
		this.insertedSlot = -1;
		this.insertedText = null;
	}

	/**
	 * Channel code for the request: 0 for a private message, otherwise the selected list index
	 * plus one, so 世界 (index 3) sends 4.
	 */
	private byte selectedChannelType() {
		if (this.targetName != null) {
			return 0;
		}
		int index = this.channelGroup.getSelectedIndex();
		if (index == 0) {
			return 1;
		}
		if (index == 1) {
			return 2;
		}
		if (index == 2) {
			return 3;
		}
		if (index == 3) {
			return 4;
		}
		return 0;
	}

	public final void commandAction(Command command, Displayable displayable) {
		byte channelType;
		ByteBuffer request;
		if (command == this.sendCommand) {
			// Empty or whitespace-only text sends nothing and leaves the form open.
			if (this.messageField.getString() == null || this.messageField.getString().trim().equals("")) {
				return;
			}
			channelType = this.selectedChannelType();
			// A private message needs a positive target id.
			if (channelType == 0 && this.targetId <= 0) {
				return;
			}
			request = GameScreen.createRequest(130);
			// Payload order: channel byte, trimmed text, inserted slot (-1 for none), then the
			// target id only for private messages.
			request.writeByte(this.selectedChannelType());
			request.writeString(this.messageField.getString().trim());
			request.writeInt(this.insertedSlot);
			if (channelType == 0) {
				request.writeInt(this.targetId);
			} else {
				this.savedChannel = (byte) this.channelGroup.getSelectedIndex();
			}
			// Sends the request built above, then drops the attachment and returns to the game
			// screen with BagScreen.state 0.
			GameScreen.connection.flush();
			this.clearInsertedItem();
			BagScreen.state = 0;
			XMessage.display.setCurrent(this.owner);
		}
		if (command == this.backCommand) {
			this.clearInsertedItem();
			BagScreen.state = 0;
			XMessage.display.setCurrent(this.owner);
		}
		if (command == this.insertEmojiCommand) {
			XMessage.display.setCurrent(this.owner);
			BagScreen.state = 3;
			BagScreen.amount = 0;
		}
		if (command == this.insertItemCommand) {
			// Loads all bag items into the first bag panel before switching, so the owner screen
			// can show them for picking; state 4 selects item insertion, as state 3 selects emoji
			// insertion above.
			BagScreen.panels[0].setItems(0, GameScreen.bagItems, GameScreen.bagItems.length, 3, 9);
			XMessage.display.setCurrent(this.owner);
			BagScreen.state = 4;
			BagScreen.amount = 0;
		}
		if (command == this.removeItemCommand) {
			this.clearInsertedItem();
			// Brings back the insert command and the '无' label.
			this.refreshInsertCommand();
		}
	}
}
