package belrinex;

// Event handler for MenuHost -- routes key events to MenuItems by key code.
final class ItemKeyHandler extends EventHandler {

	private MenuHost owner;
	
	ItemKeyHandler(MenuHost owner, Widget osk) {
		super(osk, false);
		this.owner = owner;
    }

	// If super.handleKey() does not handle the event, for event types 10 and 12
    // with key code 32 or 64 looks up the matching MenuItem via findItem()
    // and activates it. Always reports the event as handled.
    public final boolean handleKey(byte type, int keyCode) {
    	if(!super.handleKey(type, keyCode)) {
    		switch(type) {
		    	case 10:
		    	case 12: {
		    		// Only key codes 32 and 64 map to items. Any other key or type falls through.
		    		if(keyCode == 32 || keyCode == 64) {
		    		    MenuItem item;
		    		    if((item = owner.findItem(keyCode)) != null) item.activate();
		    		    return true;
		    		}
		    	}
		    }
	    }
    	
		// Every key is reported as handled, whether or not an item matched.
		return true;
	}
}
