/*
 * Persists the level, high score, option, last game and per-stage progress in an MIDP record
 * store. Each value has a buffer: read methods decode it, and save methods encode it before adding
 * or replacing its record. open opens the store and loads the four single values by scanning every
 * record for size and tag, while progress is fetched per stage by findProgress. Until a store is
 * open, saves only change the buffers and return false, and reads return buffer contents that
 * start at the constructor defaults.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps each value as its own record in the "DivaDeeRecord" store. Byte 0 is a tag, followed by
 * big-endian ints. Five-byte records hold one value at offset 1; nine-byte records hold the stage
 * at 1 and the score at 5. A record ID of 0 means not stored yet, since store IDs start at 1.
 */
class SaveData {

    /**
     * Each value keeps a record ID, a buffer in the layout above, a byte length and a tag; the
     * same four fields repeat for high score, progress, option and last game.
     */
    private int levelRecordId;
    private byte[] levelBuffer;
    private final static int levelSize = 5;
    /**
     * Level, high score and option records are all five bytes long, so only these tags tell them
     * apart; progress and last-game records share nine bytes the same way.
     */
    private final static byte levelTag = 1;
    private int highScoreRecordId;
    private byte[] highScoreBuffer;
    private final static int highScoreSize = 5;
    private final static byte highScoreTag = 2;
    private int progressRecordId;
    private byte[] progressBuffer;
    private final static int progressSize = 9;
    private final static byte progressTag = 3;
    private int optionRecordId;
    private byte[] optionBuffer;
    private final static int optionSize = 5;
    private final static byte optionTag = 4;
    private int lastGameRecordId;
    private byte[] lastGameBuffer;
    private final static int lastGameSize = 9;
    private final static byte lastGameTag = 5;
    /**
     * Null until open succeeds; every save and findProgress check it and give up with false while
     * it is null.
     */
    private RecordStore recordStore = null;

    SaveData() {
        // Defaults are level 0, option 1 and high score 0, with progress and last game at stage 0;
        // the score bytes at offset 5 keep the zeros a new array holds.
        levelRecordId = 0;
        levelBuffer = new byte[levelSize];
        levelBuffer[0] = levelTag;
        writeInt(levelBuffer, 1, 0);

        optionRecordId = 0;
        optionBuffer = new byte[optionSize];
        optionBuffer[0] = optionTag;
        writeInt(optionBuffer, 1, 1);

        highScoreRecordId = 0;
        highScoreBuffer = new byte[highScoreSize];
        highScoreBuffer[0] = highScoreTag;
        writeInt(highScoreBuffer, 1, 0);

        progressRecordId = 0;
        progressBuffer = new byte[progressSize];
        progressBuffer[0] = progressTag;
        writeInt(progressBuffer, 1, 0);

        lastGameRecordId = 0;
        lastGameBuffer = new byte[lastGameSize];
        lastGameBuffer[0] = lastGameTag;
        writeInt(lastGameBuffer, 1, 0);
    }

    boolean open() {
        try {
            // Passing true creates the store when it does not exist; if opening throws, the field
            // stays null and open returns false.
            recordStore = RecordStore.openRecordStore("DivaDeeRecord", true);
        } catch (RecordStoreException ex) {
        }
        if (recordStore == null) {
            return false;
        }

        boolean rlevel, roption, rscore, rlast;
        // The four loads run in turn and a failure is only printed, so open returns true once the
        // store is open; progress is looked up per stage later by findProgress.
        rlevel = loadLevel();
        if (!rlevel) {
            System.out.println(" Level is not opened ");
        }
        rscore = loadHighScore();

        if (!rscore) {
            System.out.println(" Highscore is not opened ");
        }
        roption = loadOption();
        if (!roption) {
            System.out.println(" Option is not opened ");
        }
        rlast = loadLastGame();
        if (!rlast) {
            System.out.println(" Lastgame is not opened ");
        }
        return true;
    }

    private boolean loadLevel() {
        RecordEnumeration re;
        int recId;
        try {
            levelRecordId = 0;
            // The null filter and comparator enumerate every record in no set order, so if two
            // level records exist, whichever comes first is kept.
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                recId = re.nextRecordId();
                // Only records of exactly the buffer's size are read, and each read overwrites
                // levelBuffer, so after a miss it may hold a high-score or option record.
                if ((recordStore.getRecordSize(recId) == levelSize) && (recordStore.getRecord(recId, levelBuffer, 0) == levelSize)) {
                    if (levelBuffer[0] == levelTag) {
                        levelRecordId = recId;
                        return true;
                    }
                }
            }
            // After a miss the buffer is reset to level 0 with the record ID still 0, so the first
            // saveLevel adds a new record; a store error instead returns false.
            levelBuffer[0] = levelTag;
            writeInt(levelBuffer, 1, 0);
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean loadOption() {
        RecordEnumeration re;
        int recId;
        try {
            optionRecordId = 0;
            // Same scan as loadLevel; a miss resets the option to 1, matching the constructor
            // default.
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                recId = re.nextRecordId();
                if ((recordStore.getRecordSize(recId) == optionSize) && (recordStore.getRecord(recId, optionBuffer, 0) == optionSize)) {
                    if (optionBuffer[0] == optionTag) {
                        optionRecordId = recId;
                        return true;
                    }
                }
            }
            optionBuffer[0] = optionTag;
            writeInt(optionBuffer, 1, 1);
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean loadHighScore() {
        RecordEnumeration re;
        int recId;
        try {
            highScoreRecordId = 0;
            // Same scan as loadLevel, falling back to a high score of 0.
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                recId = re.nextRecordId();
                if ((recordStore.getRecordSize(recId) == highScoreSize) && (recordStore.getRecord(recId, highScoreBuffer, 0) == highScoreSize)) {
                    if (highScoreBuffer[0] == highScoreTag) {
                        highScoreRecordId = recId;
                        return true;
                    }
                }
            }
            highScoreBuffer[0] = highScoreTag;
            writeInt(highScoreBuffer, 1, 0);
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean loadLastGame() {
        RecordEnumeration re;
        int recId;
        try {
            lastGameRecordId = 0;
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                recId = re.nextRecordId();
                // Nine-byte progress records pass the size test too and are read into this buffer
                // before the tag rejects them, which is why a miss resets both the stage and the
                // score.
                if ((recordStore.getRecordSize(recId) == lastGameSize) && (recordStore.getRecord(recId, lastGameBuffer, 0) == lastGameSize)) {
                    if (lastGameBuffer[0] == lastGameTag) {
                        lastGameRecordId = recId;
                        return true;
                    }
                }
            }
            lastGameBuffer[0] = lastGameTag;
            writeInt(lastGameBuffer, 1, 0);
            writeInt(lastGameBuffer, 5, 0);
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    int readHighScore() {
        return readInt(highScoreBuffer, 1);
    }

    /**
     * Returns 0 for a stage with no stored progress, because findProgress then resets the buffer
     * to score 0.
     */
    int readProgress(int stage) {
        if (!findProgress(stage)) {
            return 0;
        }
        // A matching record was read into progressBuffer, so its score is at offset 5; if no store
        // is open or the scan hits a store error, this returns 0.
        return readInt(progressBuffer, 5);
    }

    int readLevel() {
        return readInt(levelBuffer, 1);
    }

    int readOption() {
        return readInt(optionBuffer, 1);
    }

    int readLastGame() {
        return readInt(lastGameBuffer, 1);
    }

    int readLastGameScore() {
        return readInt(lastGameBuffer, 5);
    }

    /**
     * Returns false only if no store is open or the lookup or the write hits a store error; an
     * unknown stage gets a new record.
     */
    boolean updateProgress(int stage, int score) {
        // findProgress first points progressRecordId at this stage's record, or at 0 for a new
        // stage; for stage 4 with no record, saveProgress then adds one and keeps its ID.
        if (!findProgress(stage)) {
            return false;
        }
        if (!saveProgress(stage, score)) {
            return false;
        }
        return true;
    }

    boolean saveHighScore(int score) {
        // The buffer is updated before the null check, so readHighScore returns the new score even
        // when nothing reaches the store.
        writeInt(highScoreBuffer, 1, score);
        if (recordStore == null) {
            return false;
        }
        try {
            if (highScoreRecordId == 0) {
                // The first save adds a record and keeps the ID the store assigns; later saves
                // replace that record. If addRecord throws, the ID stays 0 and the next save tries
                // adding again.
                highScoreRecordId = recordStore.addRecord(highScoreBuffer, 0, highScoreBuffer.length);
            } else {
                recordStore.setRecord(highScoreRecordId, highScoreBuffer, 0, highScoreBuffer.length);
            }
            return true;
        } catch (RecordStoreException ex) {
            System.out.println("RecordStoreException");
            ex.printStackTrace();
        }
        return false;
    }

    boolean saveLevel(int level) {
        // Same pattern as saveHighScore: the buffer changes first, then the record is added once
        // and replaced afterwards.
        writeInt(levelBuffer, 1, level);
        if (recordStore == null) {
            return false;
        }
        try {
            if (levelRecordId == 0) {
                levelRecordId = recordStore.addRecord(levelBuffer, 0, levelBuffer.length);
            } else {
                recordStore.setRecord(levelRecordId, levelBuffer, 0, levelBuffer.length);
            }
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    boolean saveOption(int option) {
        writeInt(optionBuffer, 1, option);
        if (recordStore == null) {
            return false;
        }
        try {
            if (optionRecordId == 0) {
                optionRecordId = recordStore.addRecord(optionBuffer, 0, optionBuffer.length);
            } else {
                recordStore.setRecord(optionRecordId, optionBuffer, 0, optionBuffer.length);
            }
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Stage goes at offset 1 and score at offset 5, matching readLastGame and readLastGameScore.
     */
    boolean saveLastGame(int stage, int score) {
        writeInt(lastGameBuffer, 1, stage);
        writeInt(lastGameBuffer, 5, score);
        // Both values are in the buffer before the null check, so readLastGame and
        // readLastGameScore reflect them even with no store open.
        if (recordStore == null) {
            return false;
        }
        try {
            if (lastGameRecordId == 0) {
                lastGameRecordId = recordStore.addRecord(lastGameBuffer, 0, lastGameBuffer.length);
            } else {
                recordStore.setRecord(lastGameRecordId, lastGameBuffer, 0, lastGameBuffer.length);
            }
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Writes to whatever record findProgress last selected. Call findProgress for this stage first
     * so progressRecordId points at its record, or is 0 so a new one is added.
     */
    boolean saveProgress(int stage, int score) {
        writeInt(progressBuffer, 1, stage);
        writeInt(progressBuffer, 5, score);
        if (recordStore == null) {
            return false;
        }
        try {
            // If findProgress(2) ran last and this is called with stage 3, the stage 2 record is
            // replaced with stage 3's values.
            if (progressRecordId == 0) {
                progressRecordId = recordStore.addRecord(progressBuffer, 0, progressBuffer.length);
            } else {
                recordStore.setRecord(progressRecordId, progressBuffer, 0, progressBuffer.length);
            }
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Several progress records can exist, one per stage; this selects the one whose stage matches.
     */
    boolean findProgress(int stage) {
        RecordEnumeration re;
        int recId;
        if (recordStore == null) {
            return false;
        }
        try {
            progressRecordId = 0;
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                recId = re.nextRecordId();
                // The last-game record is also nine bytes, so the tag test below is what skips it.
                if ((recordStore.getRecordSize(recId) == progressSize) && (recordStore.getRecord(recId, progressBuffer, 0) == progressSize)) {
                    if (progressBuffer[0] == progressTag) {
                        // The stage is at offset 1; with duplicate records for one stage, the
                        // first in enumeration order is selected.
                        if (readInt(progressBuffer, 1) == stage) {
                            progressRecordId = recId;
                            return true;
                        }
                    }
                }
            }
            // The loop above overwrote progressBuffer with other records, so it is reset here to
            // this stage with score 0. progressRecordId stays 0 and the next save adds a record.
            // Returns false only on a store error or, above, when no store is open.
            progressBuffer[0] = progressTag;
            writeInt(progressBuffer, 1, stage);
            writeInt(progressBuffer, 5, 0); //Score
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private int readInt(byte[] data, int offset) {
        // Big-endian decode: bytes 00 00 01 2C give (1 << 8) | 0x2C = 300. Masking with 0xFF stops
        // a negative byte such as 0x80 from sign-extending over the higher bits.
        return ((data[offset + 0] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | ((data[offset + 3] & 0xFF) << 0);
    }

    private void writeInt(byte[] data, int offset, int value) {
        // Writes the high byte first, so -1 becomes FF FF FF FF and readInt turns it back into -1.
        data[offset + 0] = (byte) ((value >> 24) & 0xFF);
        data[offset + 1] = (byte) ((value >> 16) & 0xFF);
        data[offset + 2] = (byte) ((value >> 8) & 0xFF);
        data[offset + 3] = (byte) ((value >> 0) & 0xFF);
    }

    void closeStore() {
        try {
            if (recordStore != null) {
                // The field keeps its reference after closing, so a later save reaches the closed
                // store, and the RecordStoreException it gets is caught and turned into false.
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
}
