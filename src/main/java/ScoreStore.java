/*
 * Holds best scores, level, mode, player details and the sound and submit settings in static
 * fields, written out as one newline-separated text record. loadRecords fills the fields from
 * record 1 or falls back to defaults. The getters and setters work only in memory, and nothing
 * reaches storage until saveRecords rewrites the whole record.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps all settings and game scores in one place,
 * stored as a single record.
 */

public class ScoreStore {
	private static final String RECORD_STORE_NAME="CAVESCORES";
    private static RecordStore rs;
     /**
      * These initial values are zero and empty; resetRecords supplies the values used when no
      * valid record exists.
      */
     private static int collectorBest=0, classicBest=0, level=0, gameMode=0;
     private static String playerName ="", playerLocation = "", soundFlag="";
     private static int submitMode = 1;
     /**
      * Starts at -1 both here and in resetRecords.
      */
     private static long bestScore = -1;

    /** Resets all records to defaults*/
    public static void resetRecords() {
    	
        // Resets only the in-memory values; saveRecords must be called to store them.
        collectorBest = 0;
        classicBest = 0;
        level = 5;
        gameMode = Cave2.MODE_COLLECTOR;
        playerName ="Unknown";
        playerLocation ="Unknown";
        soundFlag="on";
        submitMode = 1;
        bestScore = -1;
    }
    

	public static long getBestScore() {
		return bestScore;
	}


	public static void setBestScore(long bestScore) {
		ScoreStore.bestScore = bestScore;
	}

    
    public static int getClassicBest() {
    	
    	return ScoreStore.classicBest;  
    }
    
     
    public static int getCollectorBest() 
    {
    	return ScoreStore.collectorBest;   	
    }
    
    public static int getLevel() {
    	return ScoreStore.level;  
    }
    
    public static int getGameMode() {
    
    	return ScoreStore.gameMode;  
    }
    
    public static String getPlayerName() {
    	
    	return ScoreStore.playerName;  
    }
    
    public static String getPlayerLocation() { 
    	return ScoreStore.playerLocation;  
    }
    
    public static boolean isSoundOn() {
    	// Only the exact text "on" counts as on; any other stored value means off.
    	return ScoreStore.soundFlag.equals("on");
    }
    
    public static int getSubmitMode() {
    	return ScoreStore.submitMode;
    }
    
    
    public static void setSubmitMode(int localSubmitMode) {
    	submitMode = localSubmitMode;
    }
    
    
    
    public static void setSound(boolean isSoundOn) {
    	if (isSoundOn) 
    		ScoreStore.soundFlag = "on";
    	else
    		ScoreStore.soundFlag = "off";
    }
     
    
    public static void setClassicBest(int localClassicBest) {
    	ScoreStore.classicBest = localClassicBest; 
    }
    
     
    
	public static void setCollectorBest(int localCollectorBest) {
		ScoreStore.collectorBest = localCollectorBest;
	}
    
    public static void setLevel(int localLevel) {    	
    	ScoreStore.level = localLevel;   	
    }
          
    
    public static void setGameMode(int localGameMode) {
    	ScoreStore.gameMode = localGameMode;	
    }
    
    public static void setPlayerName(String localPlayerName) {
    	ScoreStore.playerName = localPlayerName;		
    }

    public static void setPlayerLocation(String localPlayerLocation) {
    	ScoreStore.playerLocation = localPlayerLocation;	
    }
    

     /** Loads the stored values from the record store */
	public static void loadRecords() {
        // Open records store and populate values
        try {
	        // The store is created if it is missing, and any record count other than exactly one
	        // leads to defaults.
	        rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);   
	        
	        // if this is the first time the game loads   
	        if (rs.getNumRecords() != 1) 
	        {
	        	// setup default records
	        	resetRecords();
	        } 
	        else
	        {
		        // get all settings, one per line
		        
		        byte[] record = rs.getRecord(1);
		        // Fields are read in the order saveRecords writes them, each ended by '\n': best
		        // score, classic best, collector best, level, mode, name, location, sound flag and
		        // submit mode.
		        String settings = new String(record);
		        
		        // Each field runs from just after the previous newline to the next one. A missing
		        // newline makes indexOf return -1, so substring throws and control reaches the
		        // catch below.
		        int PIndex1 = settings.indexOf('\n');
		        ScoreStore.setBestScore(Long.parseLong(settings.substring(0, PIndex1)));
		        
		        int PIndex2 = settings.indexOf('\n', PIndex1+1);
		        setClassicBest(Integer.parseInt(settings.substring(PIndex1+1, PIndex2)));
		        
		        int PIndex3 = settings.indexOf('\n', PIndex2+1);
		        setCollectorBest(Integer.parseInt(settings.substring(PIndex2+1, PIndex3)));
		        
		        int PIndex4 = settings.indexOf('\n', PIndex3+1);
		        setLevel(Integer.parseInt(settings.substring(PIndex3+1, PIndex4)));
		        
		        int PIndex5 = settings.indexOf('\n', PIndex4+1);
		        setGameMode(Integer.parseInt(settings.substring(PIndex4+1, PIndex5)));
		        
		        int PIndex6 = settings.indexOf('\n', PIndex5+1);
		        setPlayerName(settings.substring(PIndex5+1, PIndex6));
		        
		        int PIndex7 = settings.indexOf('\n', PIndex6+1);
		        setPlayerLocation(settings.substring(PIndex6+1, PIndex7));
		        
		        int PIndex8 = settings.indexOf('\n', PIndex7+1);
		        String soundValue = settings.substring(PIndex7+1, PIndex8);
		        if (soundValue.trim().equals("on"))
		        	setSound(true);
		        else setSound(false);
		        // Only this last field is trimmed before parsing.
		        setSubmitMode(Integer.parseInt(settings.substring(PIndex8+1, settings.indexOf('\n', PIndex8+1)).trim()));
	        }             
	      rs.closeRecordStore(); // close the record store
        } catch (Exception e) 
        {
	        	// Any failure, whether opening, reading, a missing separator or a non-number,
	        	// resets every field to its default without saving it.
	        	ScoreStore.resetRecords();
        }
    }

    
    /* Saves game data to the record store. */
    public static void saveRecords() {
    	// Exceptions are swallowed here, so a failed save leaves the in-memory values as they are
    	// and gives no signal.
    	try {

        	rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
        	
	        // Save all settings and score
	        
	        byte[] b = (bestScore + "\n" + classicBest + "\n" + collectorBest + "\n" 
	        		+ level + "\n" + gameMode + "\n"	+ playerName	+ "\n" 
	        		+ playerLocation + "\n" + soundFlag + "\n" + submitMode  + "\n").getBytes(); 
	        
	        // The first record added to a new store gets ID 1, which is the ID both loadRecords
	        // and setRecord use.
	        if (rs.getNumRecords() < 1) 
	        {
	        	rs.addRecord(b, 0, b.length);
	        }                
	        else {
	        	rs.setRecord(1, b, 0, b.length);
	        }      
	        
        	rs.closeRecordStore();	// close the record store
        	
        } catch (Exception e) 
        { 
        }
    }
}
