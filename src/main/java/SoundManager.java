/*
 * Reads a comma-separated configuration resource into static settings, then uses them to prepare
 * and play MMAPI sounds and to answer an orientation query. loadConfig fills a temporary table of
 * lines keyed by their leading integer, applyConfig copies chosen fields into the static fields,
 * and the table is then dropped. prepareFiles must run after that: it turns base names into
 * resource paths with extensions and MIME types picked by the configured formats, and it creates
 * either one Player per file or a single shared slot. playSound then plays a track by index
 * through those Players, or plays one fixed tone on tone-only devices.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    /**
     * Set in applyConfig from whether a key line is present: keypadPhone from key 42, musicEnabled
     * 61, sfxEnabled 63, doubleBuffered 208.
     */
    public static boolean keypadPhone, musicEnabled, sfxEnabled, doubleBuffered;
    /**
     * skipGc comes from key 3 and fixedSize from key 21, whose fields 1 and 2 give fixedWidth and
     * fixedHeight; ownKeys is true only when key 41 exists.
     */
    public static boolean skipGc, fixedSize, ownKeys;
    /**
     * dragSpeed is 1024 when key 320 is absent, and -999 when the key is present without a first
     * field.
     */
    public static int fixedWidth, fixedHeight, dragSpeed = 1024;
    public static boolean soundInMenu = false;
    public static boolean stepScroll = false;
    /**
     * Keeps -2 unless key 340 is present, in which case its first field (or -999) replaces it.
     */
    public static int rowGap = -2;
    public static boolean showTicker = false;
    public static boolean pageBackground = false;
    public static boolean leftHanded = false;
    /**
     * Both are -999 when their key or field is missing, which leaves the .mid extension in
     * prepareFiles.
     */
    private static int primaryFormat, secondaryFormat;// 'primary' for music and 'secondary' for sfx
    /**
     * Row i is filled from field i+1 of key 41; a row whose field is missing stays null.
     */
    public static int[][] keyCodes = new int[19][];
    private static boolean useTone, useVolumeControl, prefetchEnabled,
    realizeEnabled, deallocateEnabled, singlePlayer, closeOnStop,
    stopOnPlay, landscapeCheck, portraitLeft, portraitRight;
    /**
     * Fields 1 to 4 of key 68 give the tone limits; volumeLevel is field 1 of key 74.
     */
    private static int toneFloor, toneCeil, durationFloor, volumeCeil, volumeLevel;
    /**
     * One slot per file, or one slot shared by all tracks when singlePlayer; it stays null in tone
     * mode.
     */
    private static Player players[];
    private static String fileNames[], mimeTypes[];
    private static boolean isSfx[];
    /**
     * Track currently loaded into the single shared slot; -1 makes the next playSound reload it.
     */
    private static int currentPlayerIndex = -1;
    /**
     * Replaced by volumeLevel in prepareFiles and passed to VolumeControl.setLevel on each start.
     */
    private static int volumeScale = 100;
    /**
     * Even indices hold an extension and the following odd index its MIME type, so pair n is read
     * at n << 1 and (n << 1) + 1.
     */
    private final static String mimeExtensionPairs[] =
        {"mid", "audio/midi", "wav", "audio/x-wav", "amr", "audio/amr","mp3", 
                "audio/mpeg"};
    private static boolean landscape = false;

    // value of -999 for an absent or blank int value
    private static Hashtable configTable;
    /**
     * Holds the line of the last key that was looked up, so reading several fields of one key
     * needs only one Hashtable lookup.
     */
    private static String cachedLine;
    private static int cachedKey = -1;
    private static int[] valueList = null;

    // Only the first field of the entry is checked
    private static boolean hasEntry(int key, int field)
    {
        // The field argument is ignored and field 0, the key text itself, is read; loadConfig
        // stores only lines with a non-empty parsed key, so this is true exactly when the key had
        // a line and the table is loaded.
        if(configTable == null) return false;

        String value = getStringEntry(key, 0);
        if(value != null)
        {
            if(!value.equals("")) return true;
        }
        return false;
    }

    /**
     * Example: for line "74,80" field 1 gives 80, for "74," it gives -999 (blank) and field 2
     * gives -999 (missing); text that is not a number throws NumberFormatException, which makes
     * loadConfig return false.
     */
    private static int getIntEntry(int key, int field)
    {
        if(configTable == null) return -999;
        String value = getStringEntry(key, field);
        if(value != null)
        {
            if(value.equals("")) return -999;
            return Integer.valueOf(value).intValue();
        }
        return -999;
    }

    private static String getStringEntry(int key, int field)
    {
        if(configTable == null) return null;

        // A cache hit skips the lookup; only a change of key refreshes cachedLine.
        if(cachedKey != key)
        {
            cachedLine = (String)configTable.get(new Integer(key));
            if(cachedLine == null)
            {
                // Cleared so that the null cachedLine is never served for the key that was cached
                // before.
                cachedKey = -1;
                return null;
            }
            cachedKey = key;
        }

        return splitField(cachedLine, field, ',');
    }

    /**
     * Skips field delimiters and returns the trimmed text up to the next one; for "21,240,320",
     * field 0 gives "21" and field 2 gives "320".
     */
    private static String splitField(String line, int field, char delimeter)
    {
        int pos = -1;
        for(int i = 0; i < field; i++)
        {
            pos = line.indexOf(delimeter, pos + 1);
            // Fewer delimiters than the requested field gives null; callers count fields by
            // reading until this happens.
            if(pos == -1) return null;
        }

        int nextPos = line.indexOf(delimeter, pos + 1);
        if(nextPos == -1) return line.substring(pos + 1).trim();
        return line.substring(pos + 1, nextPos).trim();
    }

    /**
     * Needs configTable already filled; each flag becomes false and each int -999 when its key or
     * field is missing.
     */
    private static void applyConfig()
    {
        // mandatory inf_variables pattern key,string:value,string:value,string:value

        System.out.println("processInfVariables");

        hasEntry(1, 0);
        hasEntry(2, 0);
        int X_size = getIntEntry(2, 1);
        skipGc = hasEntry(3, 0);
        hasEntry(11, 0);
        int numStartScreens = getIntEntry(11, 1);
        hasEntry(12, 0);
        hasEntry(13, 0);
        fixedSize = hasEntry(21, 0);
        fixedWidth = getIntEntry(21, 1);
        fixedHeight = getIntEntry(21, 2);
        hasEntry(23, 0);
        int flashDuration = getIntEntry(23, 1);
        hasEntry(245, 0);
        if(hasEntry(41, 0))
        {
            for(int i = 0; i < keyCodes.length; i++)
            {
                // Field i+1 holds the codes for row i, separated by ':'; for "41,-6:50,-7" row 0
                // becomes {-6, 50} and row 1 becomes {-7}.
                String value = getStringEntry(41, i + 1); // Start at 1
                if(value != null)
                {
                    // Count levels
                    int numLevels = 0;
                    // Field 0 of a non-null value is never null, so any present field gives at
                    // least one level; an empty one becomes a single -999.
                    while(splitField(value, numLevels, ':') != null)
                        numLevels++;
                    if(numLevels > 0)
                    {
                        keyCodes[i] = new int[numLevels];
                        for(int noteNumIndex = 0; noteNumIndex < keyCodes[i].length; noteNumIndex++)
                        {
                            String regionStart = splitField(value, noteNumIndex, ':');
                            try
                            {
                                keyCodes[i][noteNumIndex] = Integer.parseInt(regionStart);
                            }
                            catch(NumberFormatException nfe)
                            {
                                // -999 if not found or couldn't be parsed as an integer
                                keyCodes[i][noteNumIndex] = -999;
                            }
                        }
                    }
                }
            }
            ownKeys = true;
        }
        else ownKeys = false;
        if(hasEntry(228, 0))
        {
            // Determine the number of values in entry 228
            int valuesCount = 0;
            String value = null;
            while((value = getStringEntry(228, ++valuesCount)) != null);
            valuesCount--;

            valueList = new int[valuesCount];
            for(int i = 0; i < valuesCount; i++)
                valueList[i] = getIntEntry(228, i + 1);
        }
        keypadPhone = hasEntry(42, 0);
        hasEntry(60, 0);
        musicEnabled = hasEntry(61, 0);
        primaryFormat = getIntEntry(61, 1);
        sfxEnabled = hasEntry(63, 0);
        secondaryFormat = getIntEntry(63, 1);
        useTone = hasEntry(68, 0);
        toneFloor = getIntEntry(68, 1);
        toneCeil = getIntEntry(68, 2);
        durationFloor = getIntEntry(68, 3);
        volumeCeil = getIntEntry(68, 4);
        hasEntry(73, 0);
        useVolumeControl = hasEntry(74, 0); // key,level
        volumeLevel = getIntEntry(74, 1);
        hasEntry(76, 0);
        prefetchEnabled = hasEntry(77, 0); // Before start
        realizeEnabled = hasEntry(78, 0); // Before start
        deallocateEnabled = hasEntry(79, 0); // After stop
        singlePlayer = hasEntry(80, 0); // Use a single Player instance
        closeOnStop = hasEntry(81, 0); // Requires single player
        stopOnPlay = hasEntry(82, 0); // Stop last before start
        hasEntry(83, 0);
        hasEntry(102, 0);
        hasEntry(201, 0);
        hasEntry(202, 0);
        hasEntry(203, 0);
        hasEntry(227, 0);
        landscapeCheck = hasEntry(131, 0);
        // Field 1 of key 131 selects the orientation: 1 sets portraitLeft, 2 sets portraitRight,
        // and any other value sets neither.
        portraitLeft = getIntEntry(131, 1) == 1;
        portraitRight = getIntEntry(131, 1) == 2;
        int defaultOrientation = getIntEntry(131, 1);
        doubleBuffered = hasEntry(208, 0);
        hasEntry(225, 0);
        hasEntry(253, 0);
        hasEntry(262, 0);
        hasEntry(266, 0);
        hasEntry(240, 0);
        hasEntry(280, 0);
        hasEntry(281, 0);
        hasEntry(282, 0);
        if(hasEntry(283, 0))
            getIntEntry(283, 1);
        hasEntry(286, 0);
        hasEntry(287, 0);
        if(hasEntry(290, 0))
            getIntEntry(290, 1);
        if(hasEntry(302, 0))
            getIntEntry(302, 1);
        hasEntry(301, 0);
        hasEntry(303, 0);
        if(hasEntry(320, 0))
            dragSpeed = getIntEntry(320, 1);
        else
            dragSpeed = 1024;
        soundInMenu = hasEntry(338, 0);
        stepScroll = hasEntry(339, 0);
        if(hasEntry(340, 0))
            rowGap = getIntEntry(340, 1);
        if(hasEntry(341, 0)) // ticker line
            showTicker = true;
        if(hasEntry(342, 0)) // bg.png behind text pages
            pageBackground = true;
        if(hasEntry(343, 0))
            leftHanded = true;
    }

    /**
     * Returns true only when the resource was found, parsed and applied; any exception prints and
     * returns false, and the static fields keep whatever values applyConfig had already set.
     */
    public static boolean loadConfig()
    {
        String INF_FILE = "/boxal.inf";

        try
        {
            // The leading '/' makes the name absolute, so it is looked up from the root of the
            // resources.
            InputStream iStream = INF_FILE.getClass().getResourceAsStream(INF_FILE);
            if(iStream == null)
            {
                System.out.println("no stream");
                return false;
            }
            try
            {
                // Read configuration line by line, keyed by the number before the first comma
                StringBuffer lineBuffer = new StringBuffer();
                configTable = new Hashtable();
                int c;
                while((c = iStream.read()) != -1)
                {
                    char nextChar = (char)c;
                    // Each byte becomes one char, and a line is stored only when a '\n' ends it,
                    // so a last line with no newline is not read.
                    if(nextChar == '\n')
                    {
                        // End of line
                        String line = lineBuffer.toString();
                        int keyEndPos = line.indexOf(',');
                        // With no comma, the whole line is parsed as the key.
                        if(keyEndPos == -1) keyEndPos = line.length();
                        // An empty line gives keyEndPos 0 and is skipped; a repeated key replaces
                        // the earlier line.
                        if(keyEndPos > 0) configTable.put(new Integer(Integer.parseInt(line.substring(0, keyEndPos))), line);
                        lineBuffer.delete(0, lineBuffer.length());
                    }
                    else lineBuffer.append(nextChar);
                }
                iStream.close();
                // Process inf variables
                applyConfig();
                // Dropping the table makes later lookups return null, -999 or false, so the
                // getters serve only applyConfig.
                configTable = null;
                return true;
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
                iStream.close();
                return false;
            }
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            return false;
        }
    }

    /**
     * Mutates the caller's fileNamesTemp in place and keeps both arrays by reference; isSfxTemp
     * must have an entry for each name.
     */
    public static void prepareFiles(String fileNamesTemp[], boolean isSfxTemp[])
    {
        String musicExtension = ".mid";
        String sfxExtension = ".mid";
        // Music becomes .amr only for format 2 and sfx becomes .wav, .amr or .mp3 for 2, 3 or 4;
        // every other value, -999 included, keeps .mid.
        switch(primaryFormat)
        {
            case 2: // Amr
                musicExtension = ".amr";
                break;
        }
        switch(secondaryFormat)
        {
            case 2: // Wav
                sfxExtension = ".wav";
                break;
            case 3: // Amr
                sfxExtension = ".amr";
                break;
            case 4: // Mp3
                sfxExtension = ".mp3";
                break;
        }
        for(int fileIndex = 0; fileIndex < fileNamesTemp.length; fileIndex++)
        {
            if(fileNamesTemp[fileIndex] != null)
                fileNamesTemp[fileIndex] = fileNamesTemp[fileIndex] + (isSfxTemp[fileIndex] ? sfxExtension : musicExtension);
        }

        volumeScale = volumeLevel;

        try
        {
            fileNames = fileNamesTemp;
            isSfx = isSfxTemp;
            for(int fileIndex = 0; fileIndex < fileNames.length; fileIndex++)
            {
                if(fileNames[fileIndex] != null && fileNames[fileIndex].length() < 1)
                    fileNames[fileIndex] = null;
                // Resource paths are made absolute so getResourceAsStream finds them from the
                // root.
                if(fileNames[fileIndex] != null && fileNames[fileIndex].charAt(0) != '/')
                    fileNames[fileIndex] = "/" + fileNames[fileIndex];
                if(isSfx != null)
                {
                    // A nulled name gets no MIME type and no Player, and loadPlayer returns early
                    // for it.
                    if(!isSfx[fileIndex] && !musicEnabled)
                        fileNames[fileIndex] = null;
                    if(isSfx[fileIndex] && !sfxEnabled)
                        fileNames[fileIndex] = null;
                }
            }
            // Tone mode leaves mimeTypes and players unset; playSound then never touches them.
            if(useTone) return; // No players for tone-based devices

            mimeTypes = new String[fileNames.length];
            // secondaryFormat 1, 2 or 3 maps to pair 0 (mid), 1 (wav) or 2 (amr); 4 (mp3) gives 3
            // and fails the < 3 test, so mp3 sfx keep the MIME type of their found extension.
            int maxFormatValue = secondaryFormat - 1;
            for(int trackIndex = 0; trackIndex < mimeTypes.length; trackIndex++)
            {
                if(fileNames[trackIndex] == null) continue; // Skip if it's been disabled
                // Determine mime type
                String lowercase = fileNames[trackIndex].toLowerCase();
                // The loop does not break, so when several extensions occur in a name, the last
                // matching pair in table order sets the MIME type.
                for(int typeIndex = 0; typeIndex < mimeExtensionPairs.length / 2; typeIndex++)
                {
                    int extensionPos = lowercase.indexOf(mimeExtensionPairs[typeIndex << 1]);
                    if(extensionPos > -1)
                    {
                        // Check for sfx format
                        if(isSfx != null && isSfx[trackIndex] && maxFormatValue >= 0 && maxFormatValue < 3
                                && sfxEnabled)
                        {
                            // Change the ending of the file name to match the required sfx extension
                            fileNames[trackIndex] = fileNames[trackIndex].substring(0, extensionPos) +
                                mimeExtensionPairs[maxFormatValue << 1];
                            mimeTypes[trackIndex] = mimeExtensionPairs[(maxFormatValue << 1) + 1];
                        }
                        else // Use mime type
                            mimeTypes[trackIndex] = mimeExtensionPairs[(typeIndex << 1) + 1];
                    }
                }
            }

            // In single-player mode the slot is filled lazily by playSound; otherwise every file
            // is loaded now, one slot per index.
            if(singlePlayer)
                players = new Player[1]; // Only use one Player instance
            else // Create players
            {
                players = new Player[fileNames.length];
                for(int i = 0; i < players.length; i++)
                    SoundManager.loadPlayer(i);
            }
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }

    /**
     * Tone mode and a null name leave the slot unchanged; in single-player mode every track loads
     * into slot 0.
     */
    private static void loadPlayer(int playerIndex)
    {
        System.out.println("---> " + playerIndex + "< loaded");

        int realPlayerIndex = playerIndex;
        if(useTone) return; // No players for tone-based devices
        if(singlePlayer)
            realPlayerIndex = 0; // Only use first Player in single player mode

        // do not load if doesn't have an assigned file
        if(fileNames[playerIndex] == null) return;

        try
        {
            System.out.println("filename: " + fileNames[playerIndex] + " mime " + mimeTypes[playerIndex]);

            // The previous Player in the slot is closed before it is replaced, so only one Player
            // at a time holds that slot's resources.
            if(players[realPlayerIndex] != null) players[realPlayerIndex].close();
            players[realPlayerIndex] = Manager.createPlayer(fileNames[playerIndex].getClass().getResourceAsStream(fileNames[playerIndex]), mimeTypes[playerIndex]);
        }
        
        catch(Throwable e)
        {
            System.out.println("unable to load " + fileNames[playerIndex] + "mime " + mimeTypes[playerIndex]);
            e.printStackTrace();
        }
    }


    /**
     * midiID indexes fileNames, isSfx and players; a bad index or a player error is printed by the
     * outer catch and does not reach the caller.
     */
    public static void playSound(int midiID, int loopCount)
    {
        if(!GameState.soundEnabled) return;
        try
        {
            if(useTone)
            {
                // Use Manager to play tones directly
                int toneNote = 50;
                // The ceiling is applied first and the floor last, so the floor wins when the two
                // overlap; with floor 60 and ceiling 80 the fixed note 50 becomes 60; midiID plays
                // no part in the tone.
                if(toneNote > toneCeil) toneNote = toneCeil;
                if(toneNote < toneFloor) toneNote = toneFloor;
                int dur = 120;
                if(dur < durationFloor) dur = durationFloor;
                int vol = 70;
                if(vol > volumeCeil) vol = volumeCeil;
                try
                {
                    // Exceptions from playTone, such as an out-of-range note, are swallowed.
                    Manager.playTone(toneNote, dur, vol);
                }
                catch(Exception e)
                {
                }
                return;
            }
            else
            {
                if(players == null) return;
                if(isSfx != null)
                {
                    // Checked again here because the flags are static and may change after
                    // prepareFiles nulled the names.
                    if(!isSfx[midiID] && !musicEnabled)
                    {
                        System.out.println("music is OFF");
                        return; // Midi disabled
                    }
                    if(isSfx[midiID] && !sfxEnabled)
                    {
                        System.out.println("sfx is OFF");
                        return; // Sfx disabled
                    }
                }
            }

            int playerNumber = midiID;
            if(stopOnPlay && !useTone && players != null)
            {
                // Slot 0 is stopped in both modes.
                int realPlayerIndex = 0;
                if(singlePlayer)
                {
                    realPlayerIndex = 0;
                    // Forces the reload below, since the stop may leave slot 0 deallocated or
                    // closed.
                    currentPlayerIndex = -1; // Force reload
                }
                if(players[realPlayerIndex] != null)
                {
                    // Mute before stopping
                    if(useVolumeControl)
                    {
                        try
                        {
                            // Lowering the level to 0 first silences the track before stop.
                            VolumeControl vc = (VolumeControl)((Controllable)players[realPlayerIndex]).getControl("javax.microedition.media.control.VolumeControl");
                            if(vc != null) vc.setLevel(0);
                        }
                        catch(Exception ve)
                        {
                        }
                    }
                    try
                    {
                        players[realPlayerIndex].stop();
                        if(deallocateEnabled)
                            players[realPlayerIndex].deallocate();
                        if(singlePlayer && closeOnStop)
                        {
                            // The slot is nulled after close so that loadPlayer will not close it
                            // again.
                            players[realPlayerIndex].close();
                            players[realPlayerIndex] = null;
                            currentPlayerIndex = -1;
                        }
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
            int realPlayerIndex = playerNumber;
            if(singlePlayer) // Single player handling
            {
                // With closeOnStop the slot is always reloaded, because a stop may have closed it.
                if(currentPlayerIndex != playerNumber || closeOnStop)
                    loadPlayer(playerNumber);
                currentPlayerIndex = playerNumber;
                realPlayerIndex = 0;
            }
            // A slot that failed to load, or whose file was disabled, plays nothing.
            if(players[realPlayerIndex] == null) return;
            if(realizeEnabled) players[realPlayerIndex].realize();
            if(prefetchEnabled) players[realPlayerIndex].prefetch();
            if(useVolumeControl)
            {
                try
                {
                    VolumeControl vc = (VolumeControl)((Controllable)players[realPlayerIndex]).getControl("javax.microedition.media.control.VolumeControl");
                    // A successful setLevel applies volumeScale again on every start, which also
                    // undoes the mute applied during stopOnPlay.
                    if(vc != null) vc.setLevel(volumeScale);
                }
                catch(Exception ve)
                {
                }
            }
            // Under MMAPI a loopCount of -1 repeats forever, and a positive count plays that many
            // times.
            players[realPlayerIndex].setLoopCount(loopCount);
            players[realPlayerIndex].start();
        }
        catch(Throwable e)
        {
            System.out.println("play error: " + e.toString());
            // Allow execution to continue if there's an error
        }
    }

    /**
     * Without landscapeCheck it always returns false; otherwise the result is remembered in
     * landscape and reused when neither orientation flag is set.
     */
    public static boolean isLandscape(Canvas view)
    {
        if(landscapeCheck)
        {
            boolean landscapeView = view.getWidth() >= view.getHeight();
            // With portraitLeft a 320x240 view gives true and a 240x320 view gives false; with
            // portraitRight these results swap.
            if(landscapeView && portraitLeft || !landscapeView && portraitRight)
                landscape = true;
            else if(!landscapeView && portraitLeft || landscapeView && portraitRight)
                landscape = false;
            return landscape;
        }
        return false;
    }
}
