package net.brirodor.net.mail;

/**
 * On-disk layouts a mail folder can be stored in.
 */
public enum MailFolderFormat {
    MBOX, //  RFC822 messages that are separated with 'From ' lines
    MAILDIR, //  multiple RFC822 message files in specific subdirectories
    MH, //  multiple RFC822 message files in a single folder with sequential file names of numbers
    ;
    private static final long serialVersionUID = -3274168116446877776L;
}
