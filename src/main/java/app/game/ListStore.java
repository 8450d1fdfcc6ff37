/*
 * Persists small data items through RecordStorage, with each item addressed by a store name and a
 * record id. Integer lists live in "rs_lists", with one record per list id. Each record holds a
 * two-byte big-endian element count followed by two bytes per element. Blobs occupy record 1 of
 * "rs_" plus a name. Progress data is a run of consecutive records that beginProgress starts and
 * each writeProgress or readProgress call advances. On the first construction of the singleton, a
 * flag record is written and lists 1 to 4 are seeded empty.
 */
package app.game;

/**
 * Stores integer lists, blobs and progress records.
 */
public final class ListStore {
	private String lastLoadedName;

	private int lastLoadedId;

	private static ListStore instance=new ListStore();

	private ListStore(){
		if(isFirstRun()) initDefaultLists();
	}
	public static final ListStore getInstance(){
		if(instance==null) instance=new ListStore();
		return instance;
	}
	/**
	 * Returns true only when the flag record is missing or empty, and writes the flag at that
	 * moment, so later constructions see it and skip initDefaultLists.
	 */
	private boolean isFirstRun(){
		byte[] magic=RecordStorage.readRecord("rs_lists_flag",1);
		if(magic!=null&&magic.length>0){
			return false;
		}else{
			magic=new byte[]{1};
			RecordStorage.writeRecord("rs_lists_flag",1,magic, 0, magic.length);
		}
		return true;
	}
	private void initDefaultLists(){
		final int[] initial={};
		saveIntList(initial,1);
		saveIntList(initial,2);
		saveIntList(initial,3);
		saveIntList(initial,4);
	}

	// Lists
	public final void saveIntList(int[] list,int id){
		// Two bytes are allocated for the count plus two per element. For example, {5, 300}
		// encodes as 0,2, 0,5, 1,44, which is six bytes, or (2+1)<<1. Only the low 16 bits of each
		// value are kept.
		final byte[] bytes=new byte[(list.length+1)<<1];
		bytes[0]=(byte)(list.length>>8&0xff);
		bytes[1]=(byte)(list.length&0xff);
		for(int i=0;i<list.length;i++){
			bytes[(i<<1)+2]=(byte)(list[i]>>8&0xff);
			bytes[(i<<1)+3]=(byte)(list[i]&0xff);
		}
		RecordStorage.writeRecord("rs_lists",id,bytes, 0, bytes.length);
	}
	public final void saveIntegerList(Integer[] list,int id){
		final byte[] bytes=new byte[(list.length+1)<<1];
		bytes[0]=(byte)(list.length>>8&0xff);
		bytes[1]=(byte)(list.length&0xff);
		for(int i=0;i<list.length;i++){
			bytes[(i<<1)+2]=(byte)(list[i].intValue()>>8&0xff);
			bytes[(i<<1)+3]=(byte)(list[i].intValue()&0xff);
		}
		RecordStorage.writeRecord("rs_lists",id,bytes, 0, bytes.length);
	}
	public final int[] loadIntList(int id){
		byte[] bytes=RecordStorage.readRecord("rs_lists",id);
		if(bytes==null||bytes.length<=0){
			return new int[0];
		}else{
			// The count and the values are read back unsigned, so a saved -1 (stored as 0xff,0xff)
			// loads as 65535. A missing or empty record yields an empty array rather than null.
			final int[] list=new int[((bytes[0]&0xff)<<8)+(bytes[1]&0xff)];
			for(int i=0;i<list.length;i++){
				list[i]=((bytes[(i<<1)+2]&0xff)<<8)+(bytes[(i<<1)+3]&0xff);
			}
			return list;
		}
	}
	/**
	 * Rewrites the whole record two bytes longer with the count incremented. The new value goes at
	 * byte offset 2*len, where len is the new count. For example, an old count of 2 (six bytes)
	 * becomes eight bytes, count 3, with the value at bytes 6 and 7. A missing record becomes four
	 * bytes with count 1.
	 */
	public final void appendToList(int data,int id){
		byte[] old=RecordStorage.readRecord("rs_lists",id);
		byte[] data2;
		int len;
		if(old!=null&&old.length>0){
			data2=new byte[old.length+2];
			System.arraycopy(old, 0, data2, 0, old.length);
			len=((old[0]&0xff)<<8)+(old[1]&0xff);
		}else{
			data2=new byte[4];
			len=0;
		}

		len++;
		data2[0]=(byte)(len>>8&0xff);
		data2[1]=(byte)(len&0xff);
		data2[((len+1)<<1)-2]=(byte)(data>>8&0xff);
		data2[((len+1)<<1)-1]=(byte)(data&0xff);
		RecordStorage.writeRecord("rs_lists",id,data2, 0, data2.length);
	}

	// Blobs
	public final void saveBlob(String name,byte[] data){
		RecordStorage.writeRecord("rs_"+name,1, data, 0, data.length);
	}
	public final byte[] loadBlob(String name){
		return RecordStorage.readRecord("rs_"+name,1);
	}

	// Progress list

	public final void beginProgress(String name, int id){
		lastLoadedName="rs_progress_"+name+"_"+id;
		// Record ids start at 1, and every following write or read moves to the next id, so reads
		// must replay in the same order as the writes.
		lastLoadedId=1;
	}
	public final void writeProgress(byte[] data, int offset, int length){
		RecordStorage.writeRecord(lastLoadedName,lastLoadedId++, data, offset, length);
	}
	public final int readProgress(byte[] buffer, int offset, int length){
		// On success this reports the requested length, not a count of bytes actually copied.
		if(RecordStorage.readRecordInto(lastLoadedName,lastLoadedId++, buffer, offset)) return length;
		else return -1;
	}

}
