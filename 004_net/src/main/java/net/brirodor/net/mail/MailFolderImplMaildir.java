/*
 * Reads and writes a Maildir tree. Each message is a file under 'cur' or 'new', and its name
 * encodes the delivery time in seconds, the sender and host parts, and the flag letters.
 * getEntries decodes those names into entries. add(MailFolderEntry) builds such a name, asks
 * checkMessageState whether the file exists, and retries with a sequence suffix when the content
 * differs. Subfolders sit either inside the directory or beside it at a location given by a
 * pattern, and add(MailFolder, boolean) creates a child folder and its index file before copying
 * contents into it.
 */
package net.brirodor.net.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.brirodor.util.ASCIITool;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EOL;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.FlagTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;

public final class MailFolderImplMaildir extends MailFolderImplBase {
	private static final Logger log = Logger.getLogger(MailFolderImplMaildir.class);
	
	/**
	 * Shared by all instances and created lazily inside the synchronized randomValue, its only
	 * user.
	 */
	private static SecureRandom random;
	/**
	 * Process-wide sequence for unique file-name suffixes, starting at 1 and handed out only by
	 * the synchronized nextSequence.
	 */
	private static int counter = 1;
	
	private final File directory;
	/**
	 * When true, subfolders are children of this directory itself, and its cur, new and tmp
	 * entries are not folders. When false, subfolders are found through subFolderPattern relative
	 * to the parent directory.
	 */
	private final boolean rootIsFolder;
	/**
	 * Character that starts the '2,' flag section of a message file name.
	 */
	private final char infoSeparator;
	private final String indexFilePattern;
	/**
	 * Both patterns are filled by ReplacementMapper with a 'name' variable.
	 */
	private final String subFolderPattern;
	
	public MailFolderImplMaildir(File pDirectory, boolean pRootIsFolder, char pInfoSeparator, String pIndexFilePattern, String pSubFolderLocationPattern, boolean pCheckContentsForDuplicates) {
	    super(pDirectory.getName(), pCheckContentsForDuplicates);
	    ArgumentTool.assertTrue(pDirectory.isDirectory(), pDirectory.getAbsolutePath() + " is no directory");
	    directory = pDirectory;
	    rootIsFolder = pRootIsFolder;
	    infoSeparator = pInfoSeparator;
	    indexFilePattern = ArgumentTool.nonEmptyWhenTrimmed(pIndexFilePattern, "pIndexFilePattern");
	    subFolderPattern = ArgumentTool.nonEmptyWhenTrimmed(pSubFolderLocationPattern, "pSubFolderLocationPattern");
	}
	
	@Override
	public Iterator<MailFolder> getSubFolders() {
	    final List<MailFolder> subFolders = new ArrayList<MailFolder>();
	    final ReplacementMapper subFolderMapper = new ReplacementMapper();
	    subFolderMapper.setVariable("name", getName()); // the parent's name: selects the right folder
	    try {
	        final String subFolderLocation = subFolderMapper.fill(subFolderPattern);

	        // In root mode this directory is listed itself; otherwise the location filled with
	        // this folder's name is resolved in the parent directory.
	        final File[] subDirectories = FileTool.listChildrenOf(rootIsFolder ? directory : new File(directory.getParentFile(), subFolderLocation), true);
	        if(subDirectories != null) {
	            final HashMap<String, File> indexFiles = new HashMap<String, File>();
	            for(int i = 0; i < subDirectories.length; i++) {
	                final File dir = subDirectories[i];
	                // Candidates are keyed by file name; in root mode the Maildir's own cur, new
	                // and tmp are left out.
	                if(!(rootIsFolder && dir.getName().matches("cur|new|tmp"))) { indexFiles.put(dir.getName(), dir); }
	            }
	            // remove all index files for children
	            for(int i = 0; i < subDirectories.length; i++) {
	                subFolderMapper.setVariable("name", subDirectories[i].getName()); // the child's name: selects the index file
	                final String subFolderIndexName = subFolderMapper.fill(subFolderPattern);
	                // If filling the pattern with child A's name yields child B's name, B is taken
	                // as A's index file and dropped.
	                if(indexFiles.containsKey(subFolderIndexName)) {
	                    indexFiles.remove(subFolderIndexName);
	                }
	            }
	            final int size = indexFiles.size();
	            if(size > 0) {
	                final File[] dirs = new File[size];
	                indexFiles.values().toArray(dirs);
	                // Sorting by path gives the subfolders a stable order.
	                Arrays.sort(dirs);
	                for(int i = 0; i < size; i++) {
	                    // Children always use subfolder mode, whatever this folder's rootIsFolder
	                    // is.
	                    subFolders.add(new MailFolderImplMaildir(dirs[i], false, infoSeparator, indexFilePattern, subFolderPattern, checkContentsForDuplicates()));
	                }
	            }
	        }
	    } catch(ReplacementException exception) {
	        // Every throw point comes before any subfolder is added, so a bad pattern yields an
	        // empty iterator.
	        log.warn("invalid sub folder pattern: '" + subFolderPattern + "'", exception);
	    }
	    return subFolders.iterator();
	}

	@Override
	public Iterator<MailFolderEntry> getEntries() {
		final List<MailFolderEntry> entries = new ArrayList<MailFolderEntry>();
		File[] files = collectFiles(new File(directory, "cur"), null); // Well known place for messages which have already been seen
		files = collectFiles(new File(directory, "new"), files); // Well known place for new messages
		// files is null only when neither cur nor new could be listed; then no entries are
		// returned.
		if(files != null) {
			// Sorting by bare name merges cur and new; names that start with digit runs of equal
			// length sort in time order.
			Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File a, File b) {
							return a.getName().compareTo(b.getName());
						}
					});
			for(int i = 0; i < files.length; i++) {
				final File file = files[i];
				final String name = file.getName();
				final int nameLength = name.length();
                // The file's modification time is used when the name carries no usable time.
                long creationTime = file.lastModified();
				final int firstDot = name.indexOf('.');
				// At least two characters must come before the first dot. For '12345.abc.host' the
				// token '12345' gives 12345000 ms; a non-numeric, zero or negative token keeps the
				// modification time.
				if(firstDot > 1) {
				    // the first token of the file name may hold the delivery time in seconds
				    final String time = name.substring(0, firstDot);
				    try {
				        final long value = Long.parseLong(time);
				        if(value > 0) {
				            creationTime = value * 1000;
				        }
				    } catch(NumberFormatException exception) {
				        log.warn("not a valid time in first token: '" + time + "'", exception);
				    }
				}
				// The sign bit marks every entry read here as recent; add sends entries that have
				// this bit and no S flag to 'new'.
				int flags = Integer.MIN_VALUE; // recent
				final int firstInfoSeparator = name.indexOf(infoSeparator);
				// A separator that is missing or at position 0 counts as absent;
				// indexOfInfoSeparator then equals the name length and no flags are parsed.
				final boolean hasInfoSeparator = firstInfoSeparator > 0;
				final int indexOfInfoSeparator = hasInfoSeparator ? firstInfoSeparator : nameLength;
				if(0 < indexOfInfoSeparator && indexOfInfoSeparator < nameLength) {
					final String info = name.substring(indexOfInfoSeparator + 1);
					// Only the '2,' info form is decoded. For '12345.abc.host:2,FS' with ':' as
					// separator, the loop sets 2 and 0x10 on top of the sign bit, the same bit
					// values that flagsSuffix writes.
					if(info.startsWith("2,")) {
						for(int j = 2; j < info.length(); j++) {
						    final char flag = info.charAt(j);
						    switch(flag) {
						        case 'D':
						            flags |= 1;
						            break;
						        case 'F':
						            flags |= 2;
						            break;
						        case 'P':
						            flags |= 4;
						            break;
						        case 'R':
						            flags |= 8;
						            break;
						        case 'S':
						            flags |= 0x10;
						            break;
						        case 'T':
						            flags |= 0x20;
						            break;
						        default:
						            // ignore unknown flags
						            break;
						    }
						}
					}
				}
				// the part between the first dot and the info separator
                String infoSection = "";
                // For '12345.abc.host:2,FS' this gives 'abc.host', which add splits back into
                // sender and host. With no dot, or with the separator before the dot or right
                // after it, the section stays empty.
                if(firstDot > 0 && indexOfInfoSeparator > 0 && (indexOfInfoSeparator - firstDot - 1) > 0) {
                    infoSection = name.substring(firstDot + 1, indexOfInfoSeparator);
                }
				// Maildir names do not hold the envelope sender, so a fixed '-' is used.
				entries.add(new MailFolderEntryImpl("-", new Date(creationTime),
                                                    infoSection, flags,
													new RFC822MessageImplFile(file)));
			}
		}
		return entries.iterator();
	}
	
	/**
	 * Appends the listing of pDirectory to pExistingMessages. A directory that cannot be listed
	 * leaves the input unchanged, so the result is null only when both are missing.
	 */
	private File[] collectFiles(File pDirectory, File[] pExistingMessages) {
	    File[] existingMessages = pExistingMessages;
        final File[] newMessages = pDirectory.listFiles();
        if(newMessages != null) {
            if(existingMessages != null) {
                final File[] tmp = new File[existingMessages.length + newMessages.length];
                System.arraycopy(existingMessages, 0, tmp, 0, existingMessages.length);
                System.arraycopy(newMessages, 0, tmp, existingMessages.length, newMessages.length);
                existingMessages = tmp;
            } else {
                existingMessages = newMessages;
            }
        }
        return existingMessages;
	}
	
	@Override
	public int add(MailFolderEntry pEntry) {
	    final Date date = pEntry.getDeliveryDate();
	    // Delivery time in whole seconds, the unit that getEntries multiplies back by 1000.
	    final String sDate = ((date.getTime() / 1000) + "");
        final String[] sender = senderParts(pEntry.getMoreInfo());
        final String sFlags = flagsSuffix(pEntry.getFlags());
        // unseen recent messages go to 'new'
        final boolean isNew = !FlagTool.isSet(pEntry.getFlags(), 16) && FlagTool.isSet(pEntry.getFlags(), Integer.MIN_VALUE);
	    File fileName = null;
	    
        int tries = -1;
        final File dir = new File(directory, isNew ? "new" : "cur");
        final RFC822Message message = pEntry.getMessage();
        while(true) {
            // The first try uses the plain name. Each retry inserts 'Q' and a fresh sequence
            // number after the sender part, giving a name such as '12345.abcQ7.host:2,S'.
            final String unique = tries < 0 ? "" : "Q" + nextSequence();
            // For seconds 12345, moreInfo 'abc.host', flags 0x10 and ':' as separator, this is
            // '12345.abc.host:2,S' in 'cur'.
            final File file = new File(dir, sDate + "." + sender[0] + unique + "." + sender[1] + sFlags);
            final int state = checkMessageState(file, message);
            tries++;
            if(state == MESSAGE_DOES_NOT_EXIST) {
                fileName = file;
                break;
            }
            // A file with the same message means the message is already stored, so nothing is
            // written and 0 is returned.
            if(state == MESSAGE_EXISTS_WITH_SAME_CONTENT) {
                break;
            }
            if(state == MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT) {
                continue; // retry
            }
            log.warn("unsupported return value from checkMessageState(): " + state);
            fileName = file;
            break;
        }
        // Missing directories are created first. The message is then written with LF line ends and
        // the entry's date, and 1 is returned only when the save succeeds.
        if(fileName != null) {
            try {
                final File dirFile = fileName.getParentFile();
                if(!dirFile.isDirectory()) { dirFile.mkdirs(); }
                message.saveTo(fileName, date, EOL.LF);
                return 1;
            } catch(IOException exception) {
                log.warn("could not add " + fileName.getAbsolutePath(), exception);
            }
            return 0;
        }
        return 0;
	}

    /**
     * Splits moreInfo at its first dot and keeps each part only when ASCIITool accepts it as
     * alphanumeric. A rejected sender becomes 'R' plus a random hex value, and a rejected host
     * becomes 'localhost'.
     */
    private String[] senderParts(String moreInfo) {
        String onlySender = null;
        String onlyHost = null;
        final int dot = moreInfo.indexOf('.');
        if(0 < dot && dot < moreInfo.length()) {
            final String sender = moreInfo.substring(0, dot);
            final String host = moreInfo.substring(dot+1);
            if(ASCIITool.isAlphaNumeric(sender)) { onlySender = sender; }
            if(ASCIITool.isAlphaNumeric(host)) { onlyHost = host; }
        }
        if(onlySender == null) { onlySender = "R" + Integer.toHexString(randomValue()); }
        if(onlyHost == null) { onlyHost = "localhost"; }
        return new String[] { onlySender, onlyHost };
    }

    private static synchronized int randomValue() {
        if(random == null) { random = new SecureRandom(); }
        return random.nextInt();
    }

    private static synchronized int nextSequence() {
        return counter++;
    }

    /**
     * Only the low six bits are written; the recent sign bit is never encoded, and the suffix is
     * empty when none of the six is set. Flags 0x12 with ':' give ':2,FS'.
     */
    private String flagsSuffix(int pFlags) {
        final StringBuilder sb = new StringBuilder();
        if((pFlags & 0x3f) != 0) {
            sb.append(infoSeparator);
            sb.append("2,");
            if(FlagTool.isSet(pFlags, 1)) {
                sb.append("D");
            }
            if(FlagTool.isSet(pFlags, 2)) {
                sb.append("F");
            }
            if(FlagTool.isSet(pFlags, 4)) {
                sb.append("P");
            }
            if(FlagTool.isSet(pFlags, 8)) {
                sb.append("R");
            }
            if(FlagTool.isSet(pFlags, 16)) {
                sb.append("S");
            }
            if(FlagTool.isSet(pFlags, 32)) {
                sb.append("T");
            }
        }
        return sb.toString();
    }

    @Override
    public int add(MailFolder pFolder, boolean pTransferContents) {
        final ReplacementMapper subFolderMapper = new ReplacementMapper();
        subFolderMapper.setVariable("name", getName()); // the parent's name: selects the right folder
        String subFolderLocation = null;
        try {
            // The raw pattern is stored before each fill, so the warning in the catch block names
            // the pattern that failed.
            subFolderLocation = subFolderPattern;
            subFolderLocation = subFolderMapper.fill(subFolderPattern);

            final File subFolderPath = rootIsFolder ? directory : new File(directory.getParentFile(), subFolderLocation);
            File targetDirectory = new File(subFolderPath, pFolder.getName());
            // A new target gets cur, new and tmp subdirectories; an existing target is used as it
            // is.
            if(!targetDirectory.isDirectory()) {
                targetDirectory.mkdirs();
                final File curSubDirectory = new File(targetDirectory, "cur");
                final File newSubDirectory = new File(targetDirectory, "new");
                final File tmpSubDirectory = new File(targetDirectory, "tmp");
                if(!curSubDirectory.isDirectory()) { curSubDirectory.mkdir(); }
                if(!newSubDirectory.isDirectory()) { newSubDirectory.mkdir(); }
                if(!tmpSubDirectory.isDirectory()) { tmpSubDirectory.mkdir(); }
            }
            
            subFolderMapper.setVariable("name", pFolder.getName()); // the child's name: selects the index file
            subFolderLocation = indexFilePattern;
            subFolderLocation = subFolderMapper.fill(indexFilePattern);
            // The index file is placed beside the child folders and created empty if missing; a
            // failure to create it is only logged.
            final File indexFile = new File(subFolderPath, subFolderLocation);
            if(!indexFile.isFile()) {
                try {
                    new FileOutputStream(indexFile).close();
                } catch(IOException exception) {
                    log.warn("could not create index file", exception);
                }
            }

            // Without transfer only the folder structure is made, and the count is 0.
            if(!pTransferContents) {
                return 0;
            }
            final MailFolderImplMaildir subFolder = new MailFolderImplMaildir(targetDirectory, false, infoSeparator, indexFilePattern, subFolderPattern, checkContentsForDuplicates());
            // Copies the entries and, through addContentsOf, the source's subfolders into the new
            // child, and returns the total number of messages written.
            return subFolder.addContentsOf(pFolder);
        } catch(ReplacementException exception) {
            log.warn("invalid replacement pattern: '" + subFolderLocation + "'", exception);
        }
        return 0;
    }

    @Override
    protected boolean isEqual(Object obj) {
        final MailFolderImplMaildir other = (MailFolderImplMaildir) obj;
        // Equality covers the base name and switch plus directory, separator and subfolder
        // pattern; computeHashCode hashes the same fields, which keeps the two consistent.
        return super.isEqual(obj) &&
               EqualTool.equals(directory, other.directory) &&
               EqualTool.equals(infoSeparator, other.infoSeparator) &&
               EqualTool.equals(subFolderPattern, other.subFolderPattern);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            super.computeHashCode(),
            HashTool.compute(directory),
            HashTool.compute(infoSeparator),
            HashTool.compute(subFolderPattern)
        } );
    }

    @Override
    public String toString() {
        return directory.getAbsolutePath();
    }
}
