import javax.microedition.rms.RecordStore;

/**
 * Keeps all settings and game scores in one place,
 * stored as a single record.
 */

public class ScoreStore {
	private static final String RECORD_STORE_NAME="CAVESCORES";
    private static RecordStore rs;
     private static int classicBest=0, tunnelBest=0, level=0, lives=0;
     private static String playerName ="", secondName = "", soundFlag="";
     private static int difficulty = 1;
     private static long bestScore = -1;

    /** Resets all records to defaults*/
    public static void resetRecords() {
    	
        classicBest = 0;
        tunnelBest = 0;
        level = 5;
        lives = 1;
        playerName ="Unknown";
        secondName ="Unknown";
        soundFlag="on";
        difficulty = 1;
        bestScore = -1;
    }
    

	public static long getBestScore() {
		return bestScore;
	}


	public static void setBestScore(long bestScore) {
		ScoreStore.bestScore = bestScore;
	}

    
    public static int getTunnelBest() {
    	
    	return ScoreStore.tunnelBest;  
    }
    
     
    public static int getClassicBest() 
    {
    	return ScoreStore.classicBest;   	
    }
    
    public static int getLevel() {
    	return ScoreStore.level;  
    }
    
    public static int getLives() {
    
    	return ScoreStore.lives;  
    }
    
    public static String getPlayerName() {
    	
    	return ScoreStore.playerName;  
    }
    
    public static String getSecondName() { 
    	return ScoreStore.secondName;  
    }
    
    public static boolean isSoundOn() {
    	return ScoreStore.soundFlag.equals("on");
    }
    
    public static int getDifficulty() {
    	return ScoreStore.difficulty;
    }
    
    
    public static void setDifficulty(int difficulty1) {
    	difficulty = difficulty1;
    }
    
    
    
    public static void setSound(boolean isSoundOn) {
    	if (isSoundOn) 
    		ScoreStore.soundFlag = "on";
    	else
    		ScoreStore.soundFlag = "off";
    }
     
    
    public static void setTunnelBest(int localTunnelBest) {
    	ScoreStore.tunnelBest = localTunnelBest; 
    }
    
     
    
	public static void setClassicBest(int localClassicBest) {
		ScoreStore.classicBest = localClassicBest;
	}
    
    public static void setLevel(int localLevel) {    	
    	ScoreStore.level = localLevel;   	
    }
          
    
    public static void setLives(int localLives) {
    	ScoreStore.lives = localLives;	
    }
    
    public static void setPlayerName(String localPlayerName) {
    	ScoreStore.playerName = localPlayerName;		
    }

    public static void setSecondName(String localSecondName) {
    	ScoreStore.secondName = localSecondName;	
    }
    

     /** Loads the stored values from the record store */
	public static void loadRecords() {
        // Open records store and populate values
        try {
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
		        
		        byte[] soundString = rs.getRecord(1);
		        String soundSetting = new String(soundString);
		        
		        int PIndex1 = soundSetting.indexOf('\n');
		        ScoreStore.setBestScore(Long.parseLong(soundSetting.substring(0, PIndex1)));
		        
		        int PIndex2 = soundSetting.indexOf('\n', PIndex1+1);
		        setTunnelBest(Integer.parseInt(soundSetting.substring(PIndex1+1, PIndex2)));
		        
		        int PIndex3 = soundSetting.indexOf('\n', PIndex2+1);
		        setClassicBest(Integer.parseInt(soundSetting.substring(PIndex2+1, PIndex3)));
		        
		        int PIndex4 = soundSetting.indexOf('\n', PIndex3+1);
		        setLevel(Integer.parseInt(soundSetting.substring(PIndex3+1, PIndex4)));
		        
		        int PIndex5 = soundSetting.indexOf('\n', PIndex4+1);
		        setLives(Integer.parseInt(soundSetting.substring(PIndex4+1, PIndex5)));
		        
		        int PIndex6 = soundSetting.indexOf('\n', PIndex5+1);
		        setPlayerName(soundSetting.substring(PIndex5+1, PIndex6));
		        
		        int PIndex7 = soundSetting.indexOf('\n', PIndex6+1);
		        setSecondName(soundSetting.substring(PIndex6+1, PIndex7));
		        
		        int PIndex8 = soundSetting.indexOf('\n', PIndex7+1);
		        String soundString2 = soundSetting.substring(PIndex7+1, PIndex8);
		        if (soundString2.trim().equals("on"))
		        	setSound(true);
		        else setSound(false);
		        setDifficulty(Integer.parseInt(soundSetting.substring(PIndex8+1, soundSetting.indexOf('\n', PIndex8+1)).trim()));
	        }             
	      rs.closeRecordStore(); // close the record store
        } catch (Exception e) 
        {
	        	ScoreStore.resetRecords();
        }
    }

    
    /* Saves game data to the record store. */
    public static void saveRecords() {
    	try {

        	rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
        	
	        // Save all settings and score
	        
	        byte[] b = (bestScore + "\n" + tunnelBest + "\n" + classicBest + "\n" 
	        		+ level + "\n" + lives + "\n"	+ playerName	+ "\n" 
	        		+ secondName + "\n" + soundFlag + "\n" + difficulty  + "\n").getBytes(); 
	        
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
