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
     * Five scores held in memory, loaded lazily; record IDs 1..5 of the "Scores" store match
     * indexes 0..4.
     */
    private static int[] highScores;
    private static int volume = 1;
    private static int soundSetting;
    private static int difficultyOptions[] = {3,5,10,15};
    private static int difficultyIndex = 3;

    public static int[] getHighScores() {
        if(highScores == null)
            loadHighScores();

        return highScores;
    }
    /**
     * Inserts the score into the descending top-five list, dropping the last; a score that ties or
     * is below all five is not saved.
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
                        // A record that does not exist yet is appended instead, on the assumption
                        // that appends get IDs 1..5 in order.
                        rs.addRecord(scoreData, 0, scoreData.length);
                    }
                }
            }
            rs.closeRecordStore();
        } catch(RecordStoreException e) {e.printStackTrace();}
        catch(IOException e) {e.printStackTrace();}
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
     * Records 1..3 of "Settings" are difficulty, volume and sound; each is read on its own, so a
     * missing one keeps its default.
     */
    public static void loadSettings() {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("Settings", true);
            try {
                byte[] difficulty = rs.getRecord(1);
                if(difficulty != null) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(difficulty));
                    setDifficulty(input.readInt());
                }
            } catch(RecordStoreException e) { }
            catch(IOException e) {e.printStackTrace();}
            try {
                byte[] v = rs.getRecord(2);
                if(v != null) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(v));
                    setVolume(input.readInt());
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

    public static int getVolume() {
        return volume;
    }

    public static void setVolume(int i) {
        volume =i;
    }

    public static void saveSettings() {
        int diff = getDifficulty();
        int v = getVolume();

        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore("Settings",true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(baos);
            byte[] diffData = null;
            try {
                output.writeInt(diff);
                diffData = baos.toByteArray();
                rs.setRecord(1, diffData, 0, diffData.length);
            } catch(IOException e) {e.printStackTrace();}
            catch(InvalidRecordIDException e) {
                rs.addRecord(diffData, 0, diffData.length);
            }
            baos = new ByteArrayOutputStream();
            output = new DataOutputStream(baos);
            byte[] vData = null;
            try {
                output.writeInt(v);
                vData = baos.toByteArray();
                rs.setRecord(2, vData, 0, vData.length);
            } catch(IOException e) {e.printStackTrace();}
            catch(InvalidRecordIDException e) {
                rs.addRecord(vData, 0, vData.length);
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

    public static int getDifficulty() {
        return difficultyOptions[difficultyIndex];
    }

    /**
     * Only values in difficultyOptions are taken; anything else leaves the index as it is.
     */
    public static void setDifficulty(int value) {
        for(int c = 0; c < difficultyOptions.length; c++){
            if(difficultyOptions[c] == value){
                difficultyIndex = c;
                break;
            }
        }
    }

    /**
     * Goes through 3, 5, 10, 15 and back to 3.
     */
    public static void nextDifficulty() {
        if(difficultyIndex == difficultyOptions.length-1)
            difficultyIndex = 0;
        else
            difficultyIndex++;
    }

    public static int getSoundSetting() {
        return soundSetting;
    }

    /**
     * Any nonzero value turns sound on.
     */
    public static void setSoundSetting(int soundSetting) {
        GameStorage.soundSetting = soundSetting;
        if(GameStorage.soundSetting ==0){
            SoundManager.soundEnabled=false;
        }else{
            SoundManager.soundEnabled=true;
        }
    }

    public static void loadAll() {
        loadHighScores();
        loadSettings();
    }
}
