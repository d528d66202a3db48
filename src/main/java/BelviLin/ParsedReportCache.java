package BelviLin;

import java.io.File;
import java.util.Vector;

class ParsedReportCache
{

    private Vector<CacheEntry> entries = new Vector<CacheEntry>();

    public void store(String fileName, Vector<CommandMessage> vec)
    {
        synchronized (entries)
        {
            // Find data file
            long lastModDate = 0;
            if (new File(fileName).exists())
                lastModDate = new File(fileName).lastModified();

            // Find this entry, or add a new one ...
            CacheEntry cacheEntry = find(fileName);
            if (cacheEntry == null)
            {
                cacheEntry = new CacheEntry();
                entries.add(cacheEntry);
            }

            // Update
            cacheEntry.fileName = fileName;
            cacheEntry.lastModified = lastModDate;
            cacheEntry.messages = vec;
        }
    }

    public Vector<CommandMessage> load(String fileName)
    {
        synchronized (entries)
        {
            // Find message vector
            CacheEntry cacheEntry = find(fileName);

            // If the entry was not found, or the modification times are different, AND
            // there is an entry that was last modified, fail
            if (cacheEntry == null || cacheEntry.lastModified != 0 && cacheEntry.lastModified != new File(fileName).lastModified())
                return null;

            // Return
            return cacheEntry.messages;
        }
    }

    private CacheEntry find(String fileName)
    {
        for (int i = 0; i < entries.size(); i++)
            // Name
            if (StringEncoder.matches(entries.get(i).fileName, fileName))
                return entries.get(i);
        return null;
    }

}
