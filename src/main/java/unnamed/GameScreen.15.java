package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import net.ByteBuffer;

public final class GameScreen extends GameView implements CommandListener, PlayerListener
{

	public static String loginUrl					= "http://"+serverHost+":"+serverPort+"/l9/login";

	//////////////////////////////////////////////////////////////////////////////////
	// Tables.
	//////////////////////////////////////////////////////////////////////////////////
	public static Image 		 	images[]				= new Image[ 120 ];
	
	public static Image 		 	images2[]				= new Image[ 40 ];

	public static Image 			backgroundImage			= null;

	public static int 				loadTimer					= 0;
	
	public static GameScreen 		instance 					= null;
	
	public static Date 				startTime 				= new Date();
	
	public static Calendar 			gmtCalendar 				= Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	
	public static int 				overlayMode  				= 0; 
	public static byte 				secureFlag					= 0x00;
	public	static int				coins						= 0;

	public static TextInput 		iTextInput_name;
	public static TextInput 		iTextInput_password;
	public static TextInput amoutTInput;
	public static TextInput commandTInput;
	public static byte qqLoginType;
	public static int loginFlag;
	public static short[] itemIds;
	public static byte[] byteTable;
	public static String[] entryNames;
	public static String[] entryValues;
	public static String errorInfo;
	public static byte noticeTouch;
	public static byte noticeTouch2;
	
	//////////////////////////////////////////////////////////////////////////////////
	// Frequently used modules.
	//////////////////////////////////////////////////////////////////////////////////

	public static void drawNumber( Graphics g, int x, int y, String string, int align, int digitIndex ) {
		int xxxxx = string.length();
		int xxxx = 0;
		if( align == -1 ) {
			xxxx = x - 8;
		} else if( align == 0 ) {
			xxxx = ((x << 1) - 8 + (8 * ( xxxxx - 1 ))) >> 1;
		} else {
			xxxx = x + 8 * (xxxxx - 1);
		}
		for( int i = xxxxx - 1; i >= 0; i-- ) {
			int currentDigit;
			if( (currentDigit = string.charAt( i )) == '/' ) {
				currentDigit = 10;
			} else if( currentDigit == '*' ) {
				currentDigit = 11;
			} else if( currentDigit == '+' ) {
				currentDigit = 12;
			} else if( currentDigit == '-' ) {
				currentDigit = 13;
			} else if( currentDigit == '%' ) {
				currentDigit = 14;
			} else if( currentDigit == ' ' ) {
				currentDigit = -1;
			} else {
				currentDigit -= '0';
			}
			if( currentDigit >= 0 ) {
				g.setClip( xxxx, y, 7, 7 );
				g.drawImage( images[1], xxxx - 7 * currentDigit, y - 7 * digitIndex, 20 );
			}
			xxxx -= 8;
		}
	}

	public static void drawLetters( Graphics g, int x, int y, String string ) {
		int xxxxx = string.length();
		String string2 = string.toUpperCase();
		for( int i = 0; i < xxxxx; i++ ) {
			int currentLetter;
			currentLetter = string2.charAt( i );
			currentLetter -= 'A';
			g.setClip( x, y, 8, 8 );
			g.drawImage( images[2], x - (6+2) * currentLetter, y, 20 );
			x += 8;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Interfaces.
	//////////////////////////////////////////////////////////////////////////////////

	// Load the image.	
	private static void loadGameOverImage() {
		try {
			backgroundImage = ResourceLoader.loadImage( "gameover" + GameConfig.imageExt , GameConfig.fastMode , 0 , 0 );
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}
	
	// Unload the image.
	private static void unloadGameOverImage() {
		backgroundImage = null;
	}
	
	// Draw the overlay.
	private static void drawGameOver( Graphics g ) {
		// Erase the screen.
		g.setColor( 0x000000 );
		g.fillRect( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );

		// Draw background.
		if( backgroundImage != null ) {
			int y = ( GameConfig.screenHeight - backgroundImage.getHeight() ) >> 1;
			g.drawImage(
				backgroundImage ,
				( GameConfig.screenWidth - backgroundImage.getWidth() ) >> 1 ,
				y ,
				20
			);
			y += backgroundImage.getHeight();
		}

		// Draw soft keys.
		drawSoftKeys( g , -1 , 1 , false );
	}

	// Load the image.	
	private static void loadForeword() {
		try {
			images2[5] = ResourceLoader.loadImage( "foreword" + GameConfig.imageExt , GameConfig.fastMode , 0 , 0 );
			images2[6] = ResourceLoader.loadImage( "foreword_1" + GameConfig.imageExt , GameConfig.fastMode , 0 , 0 );
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		overlayMode = 0;
	}
	
	// Unload the image.
	private static void unloadForeword() {
		images2[5] = null;
		images2[6] = null;
	}
	
	// Update the overlay.
	private static void updateTimer() {
		++overlayMode;
		// Fast scrolling.
		if( 
			isKeyHeld( 1048576 ) ||
			isKeyHeld( 2 ) ||
			isKeyHeld( 1 )
		) {
			overlayMode += 4;
		}
	}

	// Draw the overlay.
	private static void drawCredits( Graphics g ) {
		// Erase the screen.
		g.setColor( 0x000000 );
		g.fillRect( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );
		
		int yy = 0;
		// Line height.
		int y = GameUtils.fontHeight + GameUtils.gap;
		// Draw the background.
		if( images2[5] != null ) {
			g.drawImage( 
				images2[5] , 
				GameConfig.screenWidth >> 1 , 
				0 , 
				17
			);
			yy += images2[5].getHeight() + 2;
		}
		// Draw the overlay.
		g.setClip( 
			0 , 
			yy ,
			GameConfig.screenWidth , 
			GameConfig.screenHeight - yy
		);
		for( 
			int y2 = GameConfig.screenHeight - GameUtils.fontHeight , i = 0 , offset = overlayMode ;
			i < GameUtils.wrappedLines.length ;
			offset -= y , ++i 
		) {
			int color1, color2, interpolater;
			// Lines past the top edge blend with reversed colors.
			if( y2 - offset < yy + y ) {
				color1 = 0x000000 ; color2 = 0xFFFFFF ;
				interpolater = offset - ( y2 - ( yy + y ) );
			} else {
				color1 = 0xFFFFFF ; color2 = 0x000000 ;
				interpolater = offset;
			}
			g.setColor( GameUtils.blendColor( color1 , color2 , interpolater , y ) );
			// Draw the string.
			g.drawString(
				GameUtils.wrappedLines[i] ,
				GameConfig.screenWidth >> 1 ,
				y2 - offset ,
				17
			);
		} 				
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Interfaces.
	//////////////////////////////////////////////////////////////////////////////////
	
    public static String[] textLines;
    public static short textScroll;
    public static boolean hasMoreBelow;
    public static boolean hasMoreAbove;
    
    public static boolean loopMusic;							// Whether loop music.
    public static VolumeControl volumeControl;					// Volume controller.
	public static int volume;									// Current volume.
	public static String[] soundFiles;							// File name of the sound.
	public static int currentSound;								// Current playing sound.
	public static int pausedSound;								// Recorded played sound.
	public static Player[] players;								// Sound player objects.
    
	// Open the text box.
	public static String textBoxResult;		// Edit box result.
	public static byte backFlag;			// Edit box operation.
	static TextBox textBox;					// Edit box object.
	static Command okCommand;				// OK command (result-chosen).				
	static Command cancelCommand;			// Cancel command (cancel-chosen).				
	
	public static String channelCode;
	public static byte allowPop;
	
	// Wrap the text into lines for the scrolling text area.
	public static void setScrollText( String text , int width ) {
		textLines = GameUtils.wrapText( text , null , width - 4 - GameUtils.textMargin );
		textScroll = 0;
		hasMoreBelow = false;
		hasMoreAbove = false;
	}
	
	// Scroll the text area by key; returns whether it moved.
	public static boolean updateScrollText() {
		if( isKeyPressed( 2 ) ) {
			if( hasMoreBelow ) {
				textScroll++;
				return true;
			}
		} else if( isKeyPressed( 1 ) && hasMoreAbove && textScroll > 0 ) {
			textScroll--;
			return true;
		}
		return false;
	}
	
	// Draw the scrolling text area.
	public static void drawScrollText( Graphics g , int x , int y , int width , int height ) {
		g.setClip( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );
		short lines = (short) ( height / ( GameUtils.fontHeight + GameUtils.gap ) );
		short top = (short) ( height % ( GameUtils.fontHeight + GameUtils.gap ) >> 1 );
		int textX = x + ( GameUtils.textMargin >> 1 );
		int textY = y + top;
		hasMoreBelow = false;
		for( int i = textScroll ; i < textLines.length ; i++ ) {
			if( i - textScroll >= lines ) {
				hasMoreBelow = true;
				break;
			}
			drawTextWithColor( g , textLines[i] , textX , textY , 20 , false );
			textY += GameUtils.fontHeight + GameUtils.gap;
		}
		hasMoreAbove = textScroll > 0;
		// Draw the scroll bar.
		if( hasMoreBelow || hasMoreAbove ) {
			if( top < 5 ) {
				top = 5;
			}
			drawProgressBar( g , x + width - 6 , y + top , 4 , height - ( top << 1 ) , lines , textLines.length , textScroll );
		}
	}
	
	// Draw a triangle arrow; direction is 0, 2, 4 or 6.
	public static final void drawArrow( Graphics g , int x , int y , int direction , int color , int innerColor ) {
		g.setColor( color );
		switch( direction ) {
		case 0:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x - i , y + i , x + i , y + i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x - i , y + 1 + i , x + i , y + 1 + i );
				}
			}
			break;
		case 2:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x - i , y - i , x - i , y + i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x - 1 - i , y - i , x - 1 - i , y + i );
				}
			}
			break;
		case 4:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x - i , y - i , x + i , y - i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x - i , y - 1 - i , x + i , y - 1 - i );
				}
			}
			break;
		case 6:
			for( int i = 0 ; i < 6 ; i++ ) {
				g.drawLine( x + i , y - i , x + i , y + i );
			}
			if( color != innerColor ) {
				g.setColor( innerColor );
				for( int i = 0 ; i < 4 ; i++ ) {
					g.drawLine( x + 1 + i , y - i , x + 1 + i , y + i );
				}
			}
			break;
		default:
			break;
		}
	}
	
	// Change the volume by key.
	public static void handleVolumeKeys() {
		int value;
		if( isKeyPressed( 4 ) ) {
			volume -= 10;
			if( volume < 0 ) {
				volume = 0;
			}
			value = volume;
		} else {
			if( !isKeyPressed( 8 ) ) {
				return;
			}
			volume += 10;
			if( volume > 100 ) {
				volume = 100;
			}
			value = volume;
		}
		setVolume( value );
	}
	
	// Draw the volume bars.
	public static void drawVolume( Graphics g , int x , int y , boolean showArrows ) {
		g.setClip( 0 , 0 , GameConfig.screenWidth , GameConfig.screenHeight );
		g.setColor( 0x00F000 );
		int barX = x - 36;
		int barY = y;
		int barHeight = 3;
		int level = 0;
		for( int i = 0 ; i < 10 ; i++ ) {
			if( level < volume ) {
				g.setColor( 0x00F000 );
				g.fillRect( barX , barY , 5 , barHeight );
			}
			g.setColor( 0x000000 );
			g.drawRect( barX , barY , 5 , barHeight );
			barX += 7;
			barY -= 2;
			barHeight += 2;
			level += 10;
		}
		if( showArrows ) {
			drawArrow( g , x - 35 - 20 - GameView.frameCount % 3 , y - 5 , 6 , 0x000000 , 0xFFFFFF );
			drawArrow( g , x + 35 + 20 + GameView.frameCount % 3 , y - 5 , 2 , 0x000000 , 0xFFFFFF );
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Sound related methods.
	//////////////////////////////////////////////////////////////////////////////////
	
	// Play completion event.
	public final void playerUpdate( Player player, String event, Object eventData ) {
		try {
			// Replay the music.
			if( event.equals( PlayerListener.END_OF_MEDIA ) && loopMusic ) {
				playSound( currentSound , loopMusic );
			}
		} catch(Exception exception) {
		}
	} 

	// Load the sounds.
	private static void setSoundFiles( String[] soundFiles ) {
		// Sound files.
		GameScreen.soundFiles = soundFiles;
		// Create the array of sound players.
		players = new Player[ GameScreen.soundFiles.length ];
		// Create each player.
		for( int i = 0 ; i < players.length ; i++ ) {
			createPlayer( i , GameScreen.soundFiles[i] );
		}
	}

	// Release one sound.
	private static void releaseSound( int index ) {
		// Stop the sound.
		stopSound( index );
		// Release the player.
		if( players[index] != null ) {
			try {
				players[index].close();
			} catch(Exception e) {
			}
		}
		// Reset the index.
		players[index] = null;
		if( index == currentSound ) {
			currentSound = -1;
		} 
		if( index == pausedSound ) {
			pausedSound = -1;
		}
		volumeControl = null;
	}
	
	// Release sound resources.
	public static void releaseAllSounds() {

		// Stop the sound.
		stopAllSounds();

		// Release player resources.
		for( int i = 0 ; i < players.length ; i++ ) {
			if( players[i] != null ) {
				try { players[i].close(); } catch(Exception e) {}
			}
			players[i] = null;
		}
		currentSound = -1;
		pausedSound = -1;
		volumeControl = null;
		System.gc();
	}

	// Create a player.
	private static void createPlayer( int index , String path ) {
		try {
			String format = path.substring( path.indexOf( "." ) + 1 );
			GameUtils.debugLog( "sound type = " + format );
			players[index] = Manager.createPlayer(
				new ByteArrayInputStream( ResourceLoader.readResource( path , GameConfig.fastMode ) ) ,
				( format.equals( "mid" ) ? "audio/midi" : "audio/x-wav" )
			);
			if( players[index].getState() == Player.PREFETCHED ) {
				players[index].deallocate();
			}
			players[index].addPlayerListener( instance );
		} catch(Exception exception) { 
		} 
	}

	// Play sound.
	private static void playSound( int index , boolean loop ) {
		// Mute, record current sound.
		if( volume == 0 ) {
			if( loop ) {
				currentSound = index; 
				pausedSound = currentSound;
			}
			return;
		}
		// Impossible to open invalid sound.
		if( index < 0 ) {
			return;
		}
		// Set whether loop.
		loopMusic = loop;
		try {
			// Ensure the player has been created.
			if( players[index] == null ) {
				createPlayer( index , soundFiles[index] );
			}
			// Open the player.
			switch( players[index].getState() ) {
			case Player.UNREALIZED:
				players[index].realize();
			case Player.REALIZED:
				players[index].prefetch();
			case Player.PREFETCHED:
				break;
			case Player.STARTED:
				return;
			default:
				return;
			}
			// Reset the volume.
			if( currentSound != index && volume > 0 ) {
				volumeControl = null;
				volumeControl = (VolumeControl) ((Controllable)players[index]).getControl("VolumeControl");
				volumeControl.setLevel( volume );
			}
			// Start play.
			players[index].start();
			// Record the playing id.
			currentSound = index;
		} catch(Exception e) {
		}
	}
	
	// Set the sound.
	private static void setVolume( int value ) {
		// Limit the sound range.
		if( value < 0 ) {
			value = 0;
		}
		if( value > 100 ) {
			value = 100;
		}
		// Set the sound.
		volume = value;
		if( volumeControl != null ) {
			volumeControl.setLevel( volume );
		}
		// Mute operation.
		if( volume == 0 ) {
			if( pausedSound == -1 && currentSound != -1 ) {
				pausedSound = players[currentSound].getState() == Player.STARTED ? currentSound : -1;
			}
			for( int i = 0 ; i < players.length ; i++ ) {
				if( players[i] != null ) {
					try {
						players[i].stop();
					} catch( Exception ex ) {
					}
				}
			}
		} 
		// Resume from mute.
		else if( pausedSound != -1 ) {
			GameUtils.debugLog( "sndPauseIdx" + pausedSound );
			playSound( pausedSound , true );
			pausedSound = -1;
		}		
	}

	// Stop playing sound.
	private static void stopSound( int index ) {
		// Mute.
		if( volume == 0 ) {
			return;
		}
		// Stop the sound.
		if( players[index] != null ) {
			try {
				players[index].stop();
			} catch(Exception e) {
			}
		}
	}

	// Stop playing for all sounds.
	private static void stopAllSounds() {
		if( players != null ) {
			for( int i = 0 ; i < players.length ; i++ ) {
				stopSound( i );
			}
		}		
	}

	// Save game settings.
	public static void saveOptions() {
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		byte[] data = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			dos.writeByte( (int) volume );
			dos.writeUTF( iTextInput_name.getText() );
			dos.writeUTF( iTextInput_password.getText() );
			dos.writeByte( secureFlag );
			dos.writeUTF( errorInfo );
			dos.writeByte( GameScreen.getTutorialStep() );
			dos.writeByte( GameConfig2.musicOn ? 0 : 1 );
			dos.writeByte( GameConfig2.soundOn ? 0 : 1 );
			dos.writeByte( qqLoginType );
			dos.writeUTF( amoutTInput.getText() );
			dos.writeUTF( commandTInput.getText() );
			
			data = baos.toByteArray();
			dos.close();
			baos.close();
			
		} catch(Exception exception ) {
			exception.printStackTrace();
		} finally {
			// Release resources.
			try {
				dos.close();
				baos.close();
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
		GameView.saveRecord( data , "lsjoption" );
	}
	
	// Load game settings.
	private static void loadOptions() {
		byte[] data = null;
		if( ( data = GameView.loadRecord( "lsjoption" ) ) != null ) {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try {
				bais = new ByteArrayInputStream( data );
				dis = new DataInputStream( bais );
				volume = dis.readByte();
				String name = dis.readUTF();
				String pwd = dis.readUTF();
				iTextInput_name.setText(name);
				iTextInput_password.setText(pwd);
				secureFlag = dis.readByte();
				errorInfo = dis.readUTF();

				 allowPop = dis.readByte();
				 GameConfig2.musicOn = dis.readByte()== 0;
				 GameConfig2.soundOn = dis.readByte()== 0;

				 qqLoginType = dis.readByte();
				  String amount = dis.readUTF();
				  String commandstr = dis.readUTF();
				amoutTInput.setText(amount);
				commandTInput.setText(commandstr);
				dis.close();
				bais.close();
				
			} catch(Exception exception ) {
				exception.printStackTrace();
			} finally {
				// Release resources.
				try {
					dis.close();
					bais.close();
				} catch(Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	
	//////////////////////////////////////////////////////////////////////////////////
	// Interfaces.
	//////////////////////////////////////////////////////////////////////////////////
	
	// Open the edit box.
	public static void showTextBox( String message , String text , int style , int maxLength ) {
		textBoxResult = null;
		backFlag = 0x00;
		textBox = new TextBox( message , text , style , maxLength );
		textBox.addCommand( okCommand );
		textBox.addCommand( cancelCommand );
		textBox.setCommandListener( instance );
		Display.getDisplay( GameView.midlet ).setCurrent( textBox ); 
	}
	
	// Edit box operation: 0 open, 1 OK, 2 cancel.
	public static byte getBackFlag() {
		return backFlag;
	}
	
	public static void setBackFlag( byte flag ) {
		backFlag = flag;
	}
	
	public static String getTextBoxResult() {
		return textBoxResult;
	}
	
	// Response edit box button.
	public final void commandAction(Command command, Displayable displayable) {
		// The edit box is open.
		if( Display.getDisplay( GameView.midlet ).getCurrent() != this ) {
			GameUtils.debugLog( "Display.getDisplay(midlet).getCurrent() != this" );
			// OK button.
			if( command.getLabel().compareTo( GameConfig2.commandLabels[ 0 ] ) == 0 ) {
				// Filter invalid data.
				if( textBox.getString() == null || textBox.getString().length() == 0 ) {
					textBoxResult = "";
				} else {
					do {
						// Non-numeric input is taken as it is.
						if( 
							( textBox.getConstraints() & 2 ) == 0 &&
							( textBox.getConstraints() & 3 ) == 0
						) {
							textBoxResult = textBox.getString();
							break;
						}
						// Numeric input must parse as numbers.
						try {
							String dateStr = textBox.getString();
							if( dateStr.length() > 6 ) {
								Integer.valueOf( dateStr.substring( 5 ) );
								Integer.valueOf( dateStr.substring( 0 , 5 ) );
							} else {
								Integer.valueOf( dateStr );
							}
							textBoxResult = textBox.getString();
							break;	// Integer success.
						} catch( Exception exception ) {
						}
						// Failed.
						textBoxResult = "";
					} while( false );
				}
				// Return to the game.
				backFlag = 0x01;
				Display.getDisplay( GameView.midlet ).setCurrent( this );
			}
			// Cancel button.
			if( command.getLabel().compareTo( GameConfig2.commandLabels[ 1 ] ) == 0 ) {
				// Return to the game.
				textBoxResult = "";
				backFlag = 0x02;
				Display.getDisplay( GameView.midlet ).setCurrent( this );
			}
		}
		GameUtils.debugLog( "m_textBoxInputResult = " + textBoxResult );
	}

	
	public static String getStringAt(int index){
		String result;
		result = SmsPurchase.successMessages[index];
		return result;
	}
	
	public static boolean noActiveEntities(){
		byte n = 0;
		for(int i=1; i < SceneManager.maxObjects; i++){
			Unit u = (Unit)SceneManager.objects[i];
			if(u.isSelectable()){
				n += 1;
			}
		}
		if(n==0){
			return true;
		}
		return false;
	}

	public static void drawHealthBar(Graphics g, int x, int y, int len, int curHp, int maxHp, int type) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		//外框
		g.setColor(0xC9CCFF);
		g.drawRect(x-2, y-1, len+3, 7);
		//内框
		g.setColor(0x000000);
		g.drawRect(x-1, y, len+1, 5);
		
		int color = 0x000000;
		if (type == 0) {
			color = 0xffff00;
		}else if (type == 1) {
			color = 0x00bcf2;
		}else if (type == 2) {
			color = 0x00ff00;
		}
		
		//填充
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		if(maxHp != 0) {
			g.fillRect(x, y+1, len*curHp/maxHp, 4);
		}
	}

	
	public static void loadStageTitle(ByteBuffer buffer){
		String stageTitle = buffer.readString();
		GameUtils.debugLog(stageTitle);
		showMessage(0, stageTitle);
	}
	public static void readEntries(ByteBuffer buffer){
		channelCode = 	buffer.readString();
		int i;
		byte len = buffer.readNextByte();
		itemIds = new short[len];
		byteTable = new byte[len];
		entryNames = new String[len];
		entryValues = new String[len];
		
		for(i=0; i<len; i++){
			entryNames[i] = buffer.readString();
			entryValues[i] = buffer.readString();
			itemIds[i] = buffer.readShort();
			byteTable[i] = buffer.readByte();
		}
	}
}
