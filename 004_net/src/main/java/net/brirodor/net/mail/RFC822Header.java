package net.brirodor.net.mail;

/**
 * represents a header of a RFC822 message
 */
public interface RFC822Header {

    /**
     * get name of this header, as stored in the message
     *
     * @return header's name
     */
    public String getName();

    /**
     * get the header's body
     *
     * @return body
     */
    public String getBody();

}
