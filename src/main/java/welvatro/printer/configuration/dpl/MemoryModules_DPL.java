/*
 * Reads a printer's memory-module response. getAvailableBytes extracts the free byte count that
 * follows "Available Bytes: ". getFiles turns each comma-separated file record that comes before
 * the "Available" line into a FileInformation holding a name, a size and a type. Both parsers
 * first pass the raw response through the inherited parse_string and keep nothing between calls.
 * The constructor only sets the inherited description, query and header fields and registers the
 * module display names.
 */
package welvatro.printer.configuration.dpl;

import java.util.ArrayList;
import java.util.List;

public class MemoryModules_DPL extends PrinterState_DPL
{    
    /**
     * This is an inner, non-static class, so each instance is bound to an enclosing
     * MemoryModules_DPL, and getFiles creates them through its own instance. The name and type
     * stay null, and the size stays zero, until the setters run.
     */
    public class FileInformation
    {
        String m_fileName;
        String m_fileType;
        long   m_fileSize;
        
        public String getFileName()
        {
            return m_fileName;
        }
                
        public void setFileName(String name)
        {
            m_fileName = name;
        }
        
        public String getFileType()
        {
            return m_fileType;
        }
        
        public void setFileType(String type)
        {
            m_fileType = type;
        }
        
        public long getFileSize()
        {
            return m_fileSize;
        }
        
        public void setFileSize(long size)
        {
            m_fileSize = size;
        }
    }
    
    public MemoryModules_DPL()
    {
        m_QueryDescription = "Memory Module";
        m_Query = "";
        m_QueryResponseHeader = "";
        addName("","Module G");
        addName("","Module D");
        addName("","Module X");
        addName("","Module Y");
        addName("Internal Fonts","Internal Fonts");

    }
    
    /**
     * Takes the digits between "Available Bytes: " and the next carriage return, so "...Available
     * Bytes: 524288\r..." yields 524288. The text is expected to hold both the marker and a later
     * "\r". A value that is not a plain number makes Long.parseLong throw NumberFormatException.
     */
    public long getAvailableBytes(String raw_data)
    {
        String clean_data = parse_string(raw_data);
        
        int index = clean_data.indexOf("Available Bytes: ") + "Available Bytes: ".length();
        clean_data = clean_data.substring(index);
        index = clean_data.indexOf("\r");
        clean_data = clean_data.substring(0,index);
        return Long.parseLong(clean_data);
    }
    
    public FileInformation[] getFiles(String raw_data)
    {
        String[] fileRecords = null;
        List<FileInformation> filesList = new ArrayList<FileInformation>();
                
        String cleanData = parse_string(raw_data);
        // Every return path hands back an array built from filesList and never null, so when there
        // is no data the caller gets an empty array it can iterate without a null check.
        if (!containsData(raw_data))
        {
            return (FileInformation[])filesList.toArray(new FileInformation[filesList.size()]);            
        }
        
        // A response without any comma holds no file records, so it also yields an empty array.
        long index = cleanData.indexOf(",");
        if (index == -1)
        {
            return (FileInformation[])filesList.toArray(new FileInformation[filesList.size()]);            
        }
        
        // Each record before the "Available" line is "name,size BYTES,type"
        index = cleanData.indexOf("Available");
        // Everything from "Available" onward is the free-space summary that getAvailableBytes
        // reads, so only the text before it is split into records.
        cleanData = cleanData.substring(0, (int) (long)index);
        
        fileRecords = cleanData.split("\r");
        for (String fileRecord : fileRecords)
        {
            // Splitting on "\r" leaves empty strings where carriage returns lead the text or sit
            // next to each other, and those are skipped here.
            if (!fileRecord.equals(""))
            {
                FileInformation fileInfo = new FileInformation();
                // A record needs at least three comma-separated fields; with fewer, the index
                // accesses below throw ArrayIndexOutOfBoundsException.
                String[] fileInfoData = fileRecord.split(",");
                
                fileInfo.setFileName(fileInfoData[0]);
                
                // The size is the text before " BYTES", so "2048 BYTES" gives 2048; a leading
                // space in that field would make parseLong throw.
                index = fileInfoData[1].indexOf(" BYTES");
                long fileSize = Long.parseLong(fileInfoData[1].substring(0, (int) index));
                fileInfo.setFileSize(fileSize);
                            
                // The third field is compared with each type code in turn and the first match sets
                // the readable type; a code that matches none leaves the type null.
                if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Label");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("EZ Stored Format");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Graphic");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Font");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Scalable Font");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Language");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Configuration");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Miscellaneous");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("Plugin");
                }
                else if (fileInfoData[2].equals(""))
                {
                    fileInfo.setFileType("OPTimedia");
                }
                
                              
                filesList.add(fileInfo);
            }
        }
        
        return (FileInformation[])filesList.toArray(new FileInformation[filesList.size()]);
    }
}
