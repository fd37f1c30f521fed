/*
 * Keeps high scores and settings in static fields and copies them to and from two MIDP record
 * stores. "Scores" holds five int records with ids 1..5, best first; "Settings" holds fps,
 * difficulty and sound as records 1..3. Each value is a single int written with DataOutputStream.
 * Writes try setRecord on the fixed id and fall back to addRecord when that id does not exist yet.
 * Getters read only the static fields, so loadAll should run before they are relied on;
 * getHighScores loads by itself when nothing is loaded.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//Managar class for reading and writing game data
public class GameStorage {
    /**
     * Null until the first load; each load replaces it with a new length-5 array, best score
     * first.
     */
    private static int[] highScores;
    private static int difficulty = 1;
    private static int soundSetting;
    /**
     * Frame-rate choices; settings store the value, not the index, and fpsIndex 3 makes 15 the
     * default.
     */
    private static int fpsOptions[] = {3,5,10,15};
    private static int fpsIndex = 3;

    public static int[] getHighScores() {
        if(highScores == null)
            loadHighScores();

        return highScores;
    }
    /**
     * Inserts at the first slot whose score is strictly lower, shifting the rest down and dropping
     * the fifth: 50,40,30,20,10 with 35 becomes 50,40,35,30,20. A score equal to an entry goes
     * below it, and one above no entry writes nothing.
     */
    public static void addHighScore(int newScore) {
        //Read old score array
        int[] oldScores = getHighScores();
        //New array for the updated scores
        int[] scores = new int[5];
        //Determine where new score should go
        //If anywhere on the list
        boolean add = false;
        for(int c = 0; c < scores.length; c++){
            //If score is above current one
            if(newScore > oldScores[c]){
                //Put old scores into new array up to the location of the new score
                for(int d = 0; d < c; d++){
                    scores[d] = oldScores[d];
                }
                //Add new score
                scores[c] = newScore;
                //Add remaining old scores, except last one
                for(int d = c; d + 1 < scores.length; d++){
                    scores[d+1] = oldScores[d];
                }
                add = true;
                //End the loop so that we don't override the scores we just added
                break;
            }
        }
        //Save the new high scores
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Scores", true);
            // On a new store setRecord fails for each id and addRecord hands out ids in order from
            // 1, so the scores land on ids 1..5 as loadHighScores expects.
            if(add){
                for(int i = 0; i < 5; i++){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(baos);
                    byte[] scoreData = null;
                    try {
                        output.writeInt(scores[i]);
                        scoreData = baos.toByteArray();
                        rs.setRecord(i+1, scoreData, 0, scoreData.length);
                    } catch(InvalidRecordIDException e) {
                        rs.addRecord(scoreData, 0, scoreData.length);
                    }
                }
            }
            rs.closeRecordStore();
        } catch(RecordStoreException e) {e.printStackTrace();}
        catch(IOException e) {e.printStackTrace();}
        // Reloads so the static array matches what was stored.
        loadHighScores();
    }
    //Load the high scores from storage
    public static void loadHighScores() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Scores", true);
            try {
                //Get all the scores
                highScores = new int[5];
                for(int i = 1; i <= 5; i++){
                    byte[] scoreData = rs.getRecord(i);
                    if(scoreData != null) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(scoreData);
                        DataInputStream input = new DataInputStream(bais);
                        highScores[i-1] = input.readInt();
                    }
                }
            } catch(RecordStoreException e) {}
            catch(IOException e) {e.printStackTrace();}
            rs.closeRecordStore();
        } catch (RecordStoreException e) {e.printStackTrace();}
    }

    /**
     * Records 1..3 of "Settings" are FPS, difficulty and sound; each is read on its own, so a
     * missing one keeps its default.
     */
    public static void loadSettings() {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("Settings", true);
            try {
                byte[] fps = rs.getRecord(1);
                if(fps != null) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(fps));
                    // setFps ignores values not in fpsOptions, so a stored value outside them
                    // keeps the current rate.
                    setFps(input.readInt());
                }
            } catch(RecordStoreException e) { }
            catch(IOException e) {e.printStackTrace();}
            try {
                byte[] difficulty = rs.getRecord(2);
                if(difficulty != null) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(difficulty));
                    setDifficulty(input.readInt());
                }
            } catch(RecordStoreException e) { }
            catch(IOException e) {e.printStackTrace();}
            try {
                byte[] soundSetting = rs.getRecord(3);
                if(soundSetting != null){
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(soundSetting));
                    setSoundSetting(input.readInt());
                }
            } catch(RecordStoreException e) {}
            catch(IOException e) {e.printStackTrace();}

            rs.closeRecordStore();
        } catch (RecordStoreException e) {e.printStackTrace();}
    }

    public static int getDifficulty() {
        return difficulty;
    }

    /**
     * No range check here; GameCanvas maps 0, 1 and 2 to a pace and keeps the old pace for any
     * other value.
     */
    public static void setDifficulty(int i) {
        difficulty =i;
    }

    /**
     * Writes fps, difficulty and sound to records 1, 2 and 3, each with a fresh stream so every
     * record holds exactly one int.
     */
    public static void saveSettings() {
        int fps = getFps();
        int difficulty = getDifficulty();

        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("Settings",true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(baos);
            byte[] fpsData = null;
            try {
                output.writeInt(fps);
                fpsData = baos.toByteArray();
                rs.setRecord(1, fpsData, 0, fpsData.length);
            } catch(IOException e) {e.printStackTrace();}
            catch(InvalidRecordIDException e) {
                rs.addRecord(fpsData, 0, fpsData.length);
            }
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            byte[] difficultyData = null;
            try {
                output.writeInt(difficulty);
                difficultyData = baos.toByteArray();
                rs.setRecord(2, difficultyData, 0, difficultyData.length);
            } catch(IOException e) {e.printStackTrace();}
            catch(InvalidRecordIDException e) {
                rs.addRecord(difficultyData, 0, difficultyData.length);
            }
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            byte[] ssData = null;
            try {
                output.writeInt(soundSetting);
                ssData = baos.toByteArray();
                rs.setRecord(3, ssData, 0, ssData.length);
            } catch(IOException e) {e.printStackTrace();}
            catch(InvalidRecordIDException e) {
                rs.addRecord(ssData, 0, ssData.length);
            }


            rs.closeRecordStore();
        } catch (RecordStoreException e) {e.printStackTrace();}
    }

    public static int getFps() {
        return fpsOptions[fpsIndex];
    }

    /**
     * Only values in fpsOptions are taken; anything else leaves the index as it is.
     */
    public static void setFps(int value) {
        for(int c = 0; c < fpsOptions.length; c++){
            if(fpsOptions[c] == value){
                fpsIndex = c;
                break;
            }
        }
    }

    /**
     * Cycles 3, 5, 10, 15 and back to 3.
     */
    public static void nextFps() {
        if(fpsIndex == fpsOptions.length-1)
            fpsIndex = 0;
        else
            fpsIndex++;
    }

    public static int getSoundSetting() {
        return soundSetting;
    }

    /**
     * Since soundEnabled is static, 0 turns sound off for every SoundManager and any other value
     * turns it on.
     */
    public static void setSoundSetting(int soundSetting) {
        GameStorage.soundSetting = soundSetting;
        if(GameStorage.soundSetting ==0){
            SoundManager.soundEnabled=false;
        }else{
            SoundManager.soundEnabled=true;
        }
    }

    /**
     * Scores are read before settings; each load opens and closes its own store.
     */
    public static void loadAll() {
        loadHighScores();
        loadSettings();
    }
}
