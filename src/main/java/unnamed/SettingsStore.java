/*
 * Holds the settings as one kXML DOM document and bridges it to RecordStoreIo. bind and load set
 * the store name and a flag, and load also parses the stored or bundled XML into the tree;
 * getEntry exposes the root element as a Preferences node; save runs the Preferences checksum pass
 * over the tree, then serializes it as UTF-8 into the named store. delete removes the whole named
 * store.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/*
   Keeps the settings tree in memory and stores it
   as XML in a record store named by the bound path.
*/
public final class SettingsStore
	{
	/**
	 * Created lazily by getInstance; the public constructor can still make separate instances.
	 */
	private static SettingsStore instance;

	private Document	tree;		// We have our tree of stored data
	private boolean dirty		= false;
	private String path			= "";

	public static SettingsStore getInstance()
	{
		if(instance == null)
		{
			instance = new SettingsStore();
		}
		return instance;
	}

	public SettingsStore()
	{
		tree = new Document();
	}

	/*
	   bind sets the data pathSpec ahead of time
	*/
	public final ResultCode bind(String pathSpec, boolean fast)
	{
		dirty = fast;
		path = pathSpec;
		tree.createElement("", path);
		return ResultCode.OK;
	}


	/*
		load reads the stored XML for pathSpec into the tree
	*/
	public final ResultCode load(String pathSpec, boolean fast)
	{
		ResultCode status = ResultCode.ERROR;
		InputStream input = RecordStoreIo.openInput(pathSpec);
		
		path = pathSpec;
		dirty = fast;

		if(input != null)
		{
			try
			{
				KXmlParser reader = new KXmlParser();

				reader.setInput(input, "UTF-8");

				tree.parse(reader);
				
				status = ResultCode.OK;
			}
			catch(IOException e)
			{
				e.printStackTrace();

			}
			catch(XmlPullParserException e)
			{
				e.printStackTrace();
			}

			// Closed whether or not parsing succeeded; status is OK only when parse returned
			// normally.
			RecordStoreIo.closeInput(input);
		}

		return status;
	}


	/*
	   save writes the tree back as XML after updating the checksums
	*/
	public final ResultCode save(boolean fast)
	{
		try
		{
			Element root = tree.getRootElement();
			Preferences settings = new Preferences(root);
			// Runs before writing so dirty nodes flagged sc="1" get fresh scval checksums and the
			// dty marks it clears are not written; a RuntimeException here is printed and the save
			// still goes ahead.
			settings.migrate();
      }
      catch(RuntimeException e)
      {
        e.printStackTrace();
      }

		fast = (fast) ? false : dirty;

		OutputStream output = RecordStoreIo.openOutput(path);

		if(output != null)
		{
			try
			{
				KXmlSerializer writer = new KXmlSerializer();

				writer.setOutput(output, "UTF-8");
				// Output is indented only when the flag stored by bind or load is false.
				writer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", !dirty);

				tree.write(writer);

			}
			catch(IOException e)
			{
				e.printStackTrace();
			}

			RecordStoreIo.saveStore(output, fast);
		}

		return ResultCode.OK;
	}

	public final ResultCode delete()
	{
		String fd = path;
   		try
   		{
      		RecordStore.deleteRecordStore(fd);
   		}
   		catch (RecordStoreException e1)
   		{
      		e1.printStackTrace();
   		}
		return ResultCode.OK;
	}

	/*
		Returns the root entry, creating it when the tree has none
	*/
	public final Preferences getEntry()
	{
	    Preferences returnPrefs = null;
	    Element returnStorage = null;

	   if(path == null || path == "")
	       return null;
	   else
	   {
		   try
		   {
		      returnStorage = tree.getRootElement();
		   }
		   catch(RuntimeException e)
		   {
		      // A document without a root element gets one named by the path, added as its element
		      // child.
		      returnStorage = tree.createElement("", path);
		      tree.addChild(2, returnStorage);
		   }
			returnPrefs = new Preferences(returnStorage);
	   }

	   return returnPrefs;
	}

	private ByteArrayOutputStream serialize()
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		KXmlSerializer serializer = new KXmlSerializer();

		try
		{
			serializer.setOutput(output, "UTF-8");
			tree.write(serializer);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return output;
	}

	public final String toString()
	{
		// ByteArrayOutputStream.toString decodes with the platform default charset, although the
		// bytes were written as UTF-8.
		return serialize().toString();
	}
}
