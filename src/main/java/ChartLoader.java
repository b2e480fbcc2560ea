import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Loads level charts from data files or generates random ones
 * 
 */
public class ChartLoader {
    /** data file prefix */
    static final String dataPrefix = "data/";
    /** data file extension */
    static final String dataSuffix = ".dat";
    /** Lane Flag 1 */
    static final byte FLAG_LANE_1 = 1;
    /** Lane Flag 2 */
    static final byte FLAG_LANE_2 = 2;
    /** Lane Flag 3 */
    static final byte FLAG_LANE_3 = 4;
    /** Lane Flag 4 */
    static final byte FLAG_LANE_4 = 8;
    /** Lane Flag 5 */
    static final byte FLAG_LANE_5 = 16;
    /** Lane Flag 6 */
    static final byte FLAG_LANE_6 = 32;
    /** Lane Flag 7 */
    static final byte FLAG_LANE_7 = 64;
   
    
	/** Default lane amounts */
	static final byte DEFAULT_LANES = 4;
	/** Chart lanes */
	static final byte LANE_COUNT   = DEFAULT_LANES;        // Chart lanes 
	/** Default row count */
	static final int ROW_COUNT   = 240;    // Number rows
	
	/** Column of chart */
	private byte columns = DEFAULT_LANES/2;
	/** Lanes in each row */
	private byte lanes = LANE_COUNT;
	/** Cell counts */
	private int cellCount = 120;
	/** Row counts */
	private int rowsStored = 60; 
	/** Note grid, one flag per lane in each row */
	private byte[][] grid = new byte[ROW_COUNT][LANE_COUNT];

    static Random random = new Random();

	/**
	 * Load level data file
	 * 
	 * @param levelNum
	 * @return
	 */
	public boolean loadLevel(int levelNum){
		// For example, level 3 reads the resource "data/3.dat".
		return loadFile(dataPrefix +levelNum+dataSuffix );
	}
	
	/**
	 * Load data file
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean loadFile(String filePath){
		// Any exception, including a missing resource, yields false.
		boolean ok = true;
		InputStream in;
		try{
			in = getClass().getResourceAsStream(filePath); 
			// Try load level file
			ok = readLevel(in);
			// Close input stream
			in.close();
		} catch(Exception e){
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Read game level from input stream
	 * 
	 * @param in
	 * @return
	 */
	private boolean readLevel(InputStream in){
        // Counts are zeroed first, so a read that fails early leaves cellCount 0.
        cellCount = 0;
        columns = 0;
        lanes = 0;
		// Layout: one byte into lanes, one byte into columns, a big-endian int rowsStored,
		// then rowsStored * columns row bytes, where bit l marks a note in lane l.
		DataInputStream data = new DataInputStream(in);
		try {
			// Read lanes
			lanes = (byte)data.read();
			// Read columns
			columns = (byte)data.read();
			// Read size
			rowsStored = data.readInt();
			// Set cell counts
			cellCount = rowsStored * columns ;
			// Read one byte per row and split it into lane flags
			for(int i=0;i<cellCount;i++){
				// More than 240 rows or more than 4 lanes index past grid. The exception is caught
				// and the load reports false.
				byte rowByte = (byte)data.read();
				for(int l=0;l<lanes;l++){
                    byte flags = rowByte;
					int flag = 0;
					switch(l){
						case 0: flag = FLAG_LANE_1;
   								break;
						case 1: flag = FLAG_LANE_2;
   								break;
						case 2: flag = FLAG_LANE_3;
   								break;
						case 3: flag = FLAG_LANE_4;
								break;
	  					case 4: flag = FLAG_LANE_5;
	  							break;
	 					case 5: flag = FLAG_LANE_6;
								break;
	 					case 6: flag = FLAG_LANE_7;
								break;				
					}
					// Get note flag
					flags = (byte)(flags & flag);
                    // Masking then shifting leaves 0 or 1, so row byte 0x05 gives lanes {1,0,1,0}.
                    flags = (byte)(flags>>l);
                    // Store in grid
                    grid[i][l] = flags;
				}       
			}
		} catch(Exception ex){
			// Toggle fail
			return false;
		}
		// quickly check load
		if(cellCount<1)
			return false;
		
		return true;
	}	

	
	/**
	 * Generate a random chart
	 */
	public void generateRandom(){
        // Each row gets at most one note. A draw of 0 leaves the row empty, so about one row in
        // five is blank.
        if(grid==null){
           grid = new byte[ChartLoader.ROW_COUNT][ChartLoader.LANE_COUNT];

           for(int i=0 ;i<this.grid.length;i++){
        	   // Random lane
        	    int lane = randomBelow(LANE_COUNT+1);
        	    if(lane!=0)
        	       grid[i][lane-1] = 1;
            }
        } else {
        	for(int i=0 ;i<grid.length;i++){
        		for(int l=0;l<grid[i].length;l++)
        			grid[i][l] = 0;
        		
        		 // Random lane
        	    int lane = randomBelow(LANE_COUNT+1);
        	    if(lane!=0)
        	       grid[i][lane-1] = 1;
        	}
         }  
         // Random charts always report 4, which the screen takes as its fastest level (250 ms),
         // and 240 rows.
         columns = DEFAULT_LANES;
         lanes = LANE_COUNT;
         cellCount = ROW_COUNT;
	}
	
	/**
	 * Returns the array itself, so the next load rewrites what the board holds.
	 */
	public byte[][] getGrid(){
		return grid;
	}
	
	public int getCellCount(){
		return cellCount;
	}
    
	/**
	 * Get number of columns
	 * @return
	 */
	public byte getColumns(){
		return columns;
	}
	
	/**
	 * Get number of lanes in each row
	 * @return
	 */
	public byte getLanes(){
		return lanes;
	}
	
	
	// Random helpers
    static int randomPositive(){
        return Math.abs(random.nextInt());
	}
	
	static int randomBelow(int bound){
        return Math.abs(random.nextInt() % bound);
	}
}
