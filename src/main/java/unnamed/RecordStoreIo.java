/*
 * Moves one serialized document in and out of record 1 of a named MIDP record store, with a
 * bundled resource named fd plus ".xml" as the read fallback. Writing is a pair: openOutput opens
 * the store and returns a memory buffer, and saveStore copies that buffer into the record and
 * closes both. openInput opens, reads and closes the store in one call. The static store field
 * carries the open store from an open call to its close, so calls for different stores must not
 * interleave.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreIo {
	private static RecordStore store;
	
	public static OutputStream openOutput(String fd) {
		ByteArrayOutputStream output = null;
	
		if(openStore(fd)) {
			output = new ByteArrayOutputStream();
		}
		return output;
	}
	
	public static ResultCode saveStore(OutputStream output, 
			boolean minify) {
		byte[] record = null;
		
		if(output instanceof ByteArrayOutputStream) {
			record = ((ByteArrayOutputStream)output).toByteArray();
		}
		
		try {
			// Record ids start at 1, so on a newly created store this throws
			// InvalidRecordIDException and the first save goes through addRecord instead, which
			// assigns id 1.
			store.setRecord(1, record, 0, record.length);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
			try {
				store.addRecord(record, 0, record.length);
			} catch (RecordStoreNotOpenException e1) {
				e1.printStackTrace();
			} catch (RecordStoreFullException e1) {
				e1.printStackTrace();
			} catch (RecordStoreException e1) {
				e1.printStackTrace();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		closeStore();

		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ResultCode.OK;
	}	
	
	public static InputStream openInput(final String fd) {
		InputStream input = null;
		
		if(openStore(fd)) {
			byte[] record = null;
			ByteArrayInputStream cachedInput = null;
			
			// Try Record Store first
			try {
				record = store.getRecord(1);
				cachedInput = new ByteArrayInputStream(record);
			} catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();

				// Fall back to the .xml stream
				cachedInput = (ByteArrayInputStream)Platform.openResource(fd + ".xml");
				if(cachedInput == null) {
					closeStore();
					return null;
				}
			}
			
			DataInputStream inputStream = new DataInputStream(cachedInput);
	
			// readChar consumes two bytes, so the probe reads the first 10 bytes as five chars and
			// compares them with the COMPR marker.
			char[] header = new char[5];
			try {
				for( int idx = 0; idx < 5; idx++)
				{
					header[idx] = inputStream.readChar();
				}
			} catch (IOException e) {
				e.printStackTrace();
				header = null;
			}
			
			
			final String compareString = String.valueOf(header);		
			
			if(compareString.equals("COMPR")) {
				// compressed records are not read; input stays null
			} else {
				try {
					cachedInput.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The probe stream has already consumed the header, so a new stream restarts at
				// byte 0: from the record when it was read, otherwise from the resource again.
				input = record != null ? new ByteArrayInputStream(record) : Platform.openResource(fd + ".xml");
			}
			
			closeStore();
		} else {
			// A failed open leaves store pointing at the last store that did open; it is closed
			// before falling back to the resource.
			if(store != null) {
				closeStore();
			}
			input = Platform.openResource(fd + ".xml");
		}
		
		return input;
	}	
	
	public static ResultCode closeInput( InputStream input ) {
		try {
			 input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ResultCode.OK;
	}
	
	
	private static boolean openStore(final String fd) {
		try {
			store = RecordStore.openRecordStore(fd, true); // true -> always create it if we don't see it there
			return true;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean closeStore() {
		try {
			store.closeRecordStore();
			return true;
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
