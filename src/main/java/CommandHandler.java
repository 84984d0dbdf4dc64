/**
 * Turns menu selections into screen changes and settings changes. dispatch reads a component's
 * index and code and passes them to handleCommand, which treats the first as a command group and
 * the second as an action within that group. Most actions switch MainCanvas to a numbered state;
 * others toggle GameState.soundEnabled, reset the coupon record or hand off to lineMidlet.
 * buildMenus fills activeMenu with one entry per configured game followed by the settings entries.
 * The number pairs it gives each TextComponent match the command and action pairs handled here,
 * for example 9 and 0 for the sound toggle. The static menus and ListViews are shared state that
 * handleCommand reads.
 */
public final class CommandHandler {
    public static TextComponent[] rootMenu;
    public static TextComponent[] activeMenu;
    public static TextComponent[] popupMenu;
    public static ListView listState;
    public static ListView pageState;
    public static ListView detailState;
    
    /**
     * The item's index becomes the command and its code becomes the action.
     */
    public static void dispatch(Component item) {
        CommandHandler.handleCommand(item.getIndex(), item.getCode());
    }
    
    public static void handleCommand(int command, int action) {
        // The language is stored before its strings are loaded, so the next state already draws in
        // the new language.
        if (command == 1) {
            LanguageManager.setCurrentLang(action);
            LanguageManager.loadStrings(LanguageManager.getCurrentLang());
            MainCanvas.setState(3);
        } else if (command == 2) {
            // Only actions 0 and 1 are handled, so any other action leaves both the sound flag and
            // the state unchanged.
            if (action == 0) {
                GameState.soundEnabled = true;
                MainCanvas.setState(4);
            } else if (action == 1) {
                GameState.soundEnabled = false;
                MainCanvas.setState(4);
            }
        } else if (command == 3) {
            // The action carries the game id given to the menu item by buildMenus.
            GameState.currentGame=action;
            MainCanvas.setState(6);
        } else if (command == 5) {
            switch (action) {
                case 0:{
                    MainCanvas.setState(5);
                    break;                   
                }
                case 1:{
                    MainCanvas.setState(7);
                    break;                    
                }
            }
        } else if (command == 6) {
            switch (action) {
                case 0:{
                    MainCanvas.setState(8);
                    break;
                }
                case 1:{
                    MainCanvas.setState(6);
                    break;                    
                }
            }
        } else if (command == 7) {
            // MenuScroller.setState first writes the outgoing view's scroll position back into
            // that view, then loads listState's position. listState must therefore be non-null
            // here.
            MenuScroller.setState(listState);
            MainCanvas.setState(5);
        } else if (command == 4) {
            switch (action) {
                case 0:{
                    MainCanvas.setState(11);
                    break;                    
                }
                case 1:{
                    MainCanvas.setState(10);
                    break;
                }
                case 2:{
                    MainCanvas.setState(9);
                    break;
                }
                case 3:{
                    MainCanvas.setState(15);
                    break;
                }
                case 4:{
                    MainCanvas.setState(12);
                    break;
                }
            }           
        } else if (command == 8) {
           switch (action) {
                case 0:{
                    MainCanvas.setState(13);
                    break;
                }
                case 1:{
                    MainCanvas.setState(5);
                    break;
               }
            }           
        } else if (command == 9) {
            if (action == 0) {
                // The flag is toggled only when music or effects exist, but the label is rebuilt
                // either way. The label goes to the activeMenu slot that buildMenus recorded in
                // soundItemIndex, or to popupMenu[0] when sound is not placed in the menu.
                if (SoundManager.musicEnabled || SoundManager.sfxEnabled) {
                    if (GameState.soundEnabled) {
                        GameState.soundEnabled=false;
                    } else GameState.soundEnabled=true;
                }
                if(SoundManager.soundInMenu){
                    activeMenu[GameState.soundItemIndex].setLabel(StringTable.labels[67]+" "+(GameState.soundEnabled?StringTable.labels[68]:StringTable.labels[69]));
                } else popupMenu[0].setLabel(StringTable.labels[67]+" "+(GameState.soundEnabled?StringTable.labels[68]:StringTable.labels[69]));
            } else if (action == 1) {
                MainCanvas.setState(14);
            } else if (action == 2) {
                // The saved coupon data is replaced by a fresh all-zero 20-byte array and written
                // out before leaving.
                GameState.couponStore.record=new byte[20];
                GameState.couponStore.saveRecord();
                MainCanvas.setState(11);
            } else if (action == 3) {
                MainCanvas.setState(11);
            }
        } else if (command == 10) {
            switch (action) {
                case 0:{
                    // Only the exit URL is set here; the state does not change.
                    lineMidlet.setExitUrl(GameState.buyUrl);
                    break;                    
                }
                case 1:{
                    MainCanvas.setState(5);
                    break;                    
                }
            }            
        } else if (command == 11) {
            switch (action) {
                case 0:{
                    lineMidlet.setExitUrl(GameState.buyUrl);
                    break;                    
                }
                case 1:{
                    lineMidlet.exitApp();
                    break;                    
                }
            }            
        }
        // The click sound is checked after the command runs. After command 9 turns sound on, it
        // plays at once; after it turns sound off, it stays silent.
        if(GameState.soundEnabled)SoundManager.playSound(0,1);
    }
    
    public static void buildMenus() {
        GameConfig.loadGames();
        int[] ids = GameConfig.getGameIds();
        int numGames = ids.length;
        // The array gets one slot per game, plus 4, plus 1 when the buy entry is shown. Example: 3
        // games, sound available and the buy link in the menu gives 8 slots: games 0 to 2, sound
        // 3, entries 57 and 58 at 4 and 5, buy 6, last 7. Without music or effects, the last slot
        // stays null, and MenuScroller's loops skip null items.
        if (GameState.hasBuyLink && GameState.buyInMenu) {
            numGames++;
        }
        numGames+=4;
        activeMenu = new TextComponent[numGames];
        String label;
        
        for(int i=0;i<ids.length;i++){
            // Each game owns four consecutive labels, starting at (id-1)*4. Game id 3 reads
            // labels[8].
            int index=(ids[i]-1)<<2;
            label=StringTable.labels[index];
            activeMenu[i]=new TextComponent(label,ids[i],3);
            activeMenu[i].show(true);
        }
        
        int idx=ids.length;
        
        if(SoundManager.musicEnabled || SoundManager.sfxEnabled) {
            if(SoundManager.soundInMenu){
                activeMenu[idx]=new TextComponent((StringTable.labels[67]+" "+(GameState.soundEnabled?StringTable.labels[68]:StringTable.labels[69])),0,9);
                // The slot is recorded so that command 9 can relabel this entry in place.
                GameState.soundItemIndex=idx;
                activeMenu[idx++].show(true);
            } else {
                activeMenu[idx]=new TextComponent(StringTable.labels[56],0,4);
                activeMenu[idx++].show(true);
            }
        }
        
        activeMenu[idx]=new TextComponent(StringTable.labels[57],1,4);
        activeMenu[idx++].show(true);        
        
        activeMenu[idx]=new TextComponent(StringTable.labels[58],2,4);
        activeMenu[idx++].show(true);  
        
        if(GameState.hasBuyLink && GameState.buyInMenu) {
            activeMenu[idx]=new TextComponent(GameState.buyLabel,3,4);
            activeMenu[idx++].show(true);
        }
        
        activeMenu[idx]=new TextComponent(StringTable.labels[59],4,4);
        // idx is not advanced because this entry fills the final slot.
        activeMenu[idx].show(true);
    }
}
