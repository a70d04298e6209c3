package es.ralsafen.core.content;

/**
 * This class encapsulate the information about byte ranges.
 *
 */
public class ContentRange {
	
	private long mStart = 0;;
	
	private long mEnd = 0;
	
	private long mLength = 0;
	
	private boolean mInit = false;
	
	private long mTotalLength = 0;
	
	public static ContentRange parseRange(String data, long fileLength) {
    	// The first parts of all are garbage 'bytes='.
		long start = 0;
		long end = 0;
		long length = 0;
    	
    	try {
    		// Everything after "bytes=" is parsed, e.g. "bytes=100-199/1000" gives start 100 and
    		// end 199.
    		String rangesStr = data.substring(data.indexOf("bytes=") + "bytes=".length(), data.length());
        	
        	// Check if we have it like a range, sometimes the are just absolute numbers.
        	int pos = rangesStr.indexOf("-");
        	if (pos > -1) {
        		String startStr = rangesStr.substring(0, pos); // '-' 
        		start = Long.valueOf(startStr);
        		try {
        			String endStr = rangesStr.substring(startStr.length() + 1, rangesStr.length()); 
        		
        			// The maximum does not need to be nominated...
        			pos = endStr.indexOf("/");
        			if (pos > -1) {
        				String endLimit = endStr.substring(0, pos);
        				end = Long.valueOf(endLimit);
        			
            			String rangeSize = endStr.substring(endLimit.length() + 1, endStr.length());
            			rangeSize.trim();        			
            		} else {
            			if (endStr.length() > 0) {
            				// An open range "bytes=100-" falls to the else branch and runs to
            				// fileLength - 1.
            				end = Long.valueOf(endStr.substring(0, endStr.length()));            			
            			} else {
            				end = fileLength - 1;
            			}            		
            		}
        		} catch (Exception ex) {
        			// An unreadable end keeps the parsed start.
        			end = 0;
        		}
        	}
    	} catch (Exception ex) {
    		start = 0;
    		end = 0;    		
    	}
    	
    	// init is true only for ranges that start at byte 0, including unparseable headers.
    	boolean init = start == 0;    		
		if (start >= fileLength) {
    		// A start at fileLength is one past the last byte; the end may still equal fileLength.
    		start = -1; // Out of range.
    	}
		if (end > fileLength) {
    		end = -1; // Out of range.
    	}
    	
    	// The length is the end of the previous chunk - the start inclusive...
    	length = end - start + 1;
    	
    	// Check if the length is correct    	
    	if (length < 0) {
    		length = 0;    	
    	} else if (length > fileLength) {
    		length = fileLength;
    	}
    	
    	return new ContentRange(start, end, length, init, fileLength);
	}
	
	public ContentRange(long start, long end, long length, boolean init, long totalLength) {
		mStart = start;
		mEnd = end;
		mLength = length;
		mInit = init;
		mTotalLength = totalLength;
	}
	
	public long getStart() {
		return mStart;
	}

	public void setStart(long start) {
		this.mStart = start;
	}

	public long getEnd() {
		return mEnd;
	}

	public void setEnd(long end) {
		this.mEnd = end;
	}

	public long getLength() {
		return mLength;
	}

	public void setLength(long length) {
		this.mLength = length;
	}
	
	public boolean isInit() {
		return mInit;
	}

	public void setInit(boolean init) {
		this.mInit = init;
	}
	
    @Override
    public String toString() {
    	// Formats as a Content-Range value, e.g. "bytes 100-199/1000".
    	return "bytes " + String.valueOf(mStart) + "-" + String.valueOf(mEnd) + "/" + String.valueOf(mTotalLength);        
    }
}
