/*
 * reads the EXIF and other JPEG metadata from a stream and shows it as one titled panel per
 * metadata directory, each listing tag names beside their values. setInputStream walks the
 * directories and fills two maps keyed by directory name, one of name fields and one of value
 * components, kept the same length. groupsList keeps the order in which names first appear. It
 * then turns each pair of lists into a grid panel, stacks them in padded boxes and swaps them in
 * as the only child. The Scrollable methods make unit scrolling snap to SCROLL_STEP.
 */
package net.brirodor.plugins.filehandler.exifviewer;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import net.brirodor.gui.util.ImageTool;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.util.DateTool;

/**
 * this class is used by the {@link ExifViewerHandler} to display the EXIF meta data.
 */
public class ExifViewer
  extends JPanel
  implements Scrollable
{
  private static final long serialVersionUID = 2699148456925480632L;
  
  /**
   * the snapping grid for unit scrolling, and the overlap kept when scrolling by a block.
   */
  private static final int SCROLL_STEP = 10;

  
  
  public ExifViewer()
  {
    // a one-cell grid lets the single padded box built in setInputStream fill the whole panel.
    setLayout(new GridLayout(1, 1));
  }
  
  
  /**
   * the stream is not closed here, so the caller owns it; a JpegProcessingException comes back as
   * an IOException and leaves the old content in place.
   */
  public void setInputStream(InputStream is)
    throws IOException
  {
    try
    {
      Metadata metadata = JpegMetadataReader.extractMetadataFromJpegSegmentReader(new JpegSegmentReader(is));
      ArrayList<String> groupsList = new ArrayList<String>();
      HashMap<String,ArrayList<Component>> groupsTagsMap = new HashMap<String,ArrayList<Component>>();
      HashMap<String,ArrayList<Component>> groupsValuesMap = new HashMap<String,ArrayList<Component>>();
      
      // collect all tag names and tag values, grouped by directory
      for (Iterator<?> directoryIterator = metadata.getDirectoryIterator(); directoryIterator.hasNext();)
      {
        Directory directory = (Directory)directoryIterator.next();
        String directoryName = directory.getName();
        ArrayList<Component> directoryTagsList = groupsTagsMap.get(directoryName);
        ArrayList<Component> directoryValuesList = groupsValuesMap.get(directoryName);
        // directories sharing a name merge into one group; both lists are always created together,
        // so checking one is enough.
        if (directoryTagsList == null)
        {
          directoryTagsList = new ArrayList<Component>();
          directoryValuesList = new ArrayList<Component>();
          // a HashMap has no defined order, so this list keeps the order in which directories were
          // first seen, for display.
          groupsList.add(directoryName);
          groupsTagsMap.put(directoryName, directoryTagsList);
          groupsValuesMap.put(directoryName, directoryValuesList);
        }
        
        for (Iterator<?> tagsIterator = directory.getTagIterator(); tagsIterator.hasNext();)
        {
          Tag tag = (Tag)tagsIterator.next();
          
          directoryTagsList.add(createTextField(tag.getTagName()));
          
          // special handling for embedded images and date/time values
          Component c = null;
          // when a case below cannot build a component, c stays null and the plain text fallback
          // after the switch is used.
          switch (tag.getTagType())
          {
            case ExifDirectory.TAG_THUMBNAIL_DATA: // embedded thumbnail data
              try
              {
                // ImageIO.read returns null when no reader can decode the bytes; that and both
                // caught exceptions all end in the text fallback.
                BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(directory.getByteArray(ExifDirectory.TAG_THUMBNAIL_DATA)));
                if (thumbnail != null)
                {
                  JLabel label = new JLabel(new ImageIcon(thumbnail), SwingConstants.LEFT);
                  ImageTool.attachImageCopyPopupMenu(label, thumbnail);
                  c = label;
                }
              }
              catch (IOException ioe)
              {
              }
              catch (MetadataException me)
              {
              }
              break;
              
            case ExifDirectory.TAG_DATETIME:   // date/time
            case ExifDirectory.TAG_DATETIME_ORIGINAL: // date/time original
            case ExifDirectory.TAG_DATETIME_DIGITIZED: // date/time digitized
              try
              {
                // turns the EXIF form with colons in the date part into dashes, leaving the time
                // unchanged.
                c = createTextField(DateTool.format(
                  "yyyy-MM-dd HH:mm:ss",
                  DateTool.parse("yyyy:MM:dd HH:mm:ss", tag.getDescription())));
              }
              catch (Exception e)
              {
                // after logging, c is still null, so the raw description is shown instead.
                System.out.println("ERROR: ignoring date/time parsing error: " + e);
              }
              break;
          }
          
          if (c == null)
          {
            String valueText;
            try
            {
              valueText = tag.getDescription();
            }
            catch (MetadataException me)
            {
              // used when the library cannot build a readable description, showing the stored
              // value as text.
              valueText = directory.getString(tag.getTagType());
            }
            c = createTextField(valueText);
          }
          
          directoryValuesList.add(c);
        }
        
        // special handling for errors
        if (directory.hasErrors())
        {
          // a single "Errors:" name gets a single value label, so the lists stay the same length.
          directoryTagsList.add(createTextField("Errors:"));
          StringBuilder errorText = new StringBuilder("<html>");
          boolean first = true;
          // the loop's update step appends each error after the body has added any separator, so
          // errors A and B give "<html>A<br>B</html>".
          for (Iterator<?> errorsIterator = directory.getErrors(); errorsIterator.hasNext(); errorText.append(errorsIterator.next()))
          {
            if (first)
              first = false;
            else
              errorText.append("<br>");
          }
          errorText.append("</html>");
          // a JLabel, not a text field, because the HTML markup is needed for the line breaks.
          directoryValuesList.add(new JLabel(errorText.toString()));
        }
      }
      
      // vertical box to stack the directory panels
      Box directoriesBox = Box.createVerticalBox();
      // 5-pixel struts go above the first panel and after each one; the horizontal box adds the
      // same margin on the left and right.
      directoriesBox.add(Box.createVerticalStrut(5));
      
      // create one titled panel per directory
      for (String directoryName: groupsList)
      {
        ArrayList<Component> subGroupsTagsList = groupsTagsMap.get(directoryName);
        ArrayList<Component> subGroupsValuesList = groupsValuesMap.get(directoryName);
        Component[] groupsTags = new Component[subGroupsTagsList.size()];
        // sized from the tags list; this is only correct because both lists have equal length.
        Component[] groupsValues = new Component[subGroupsTagsList.size()];
        subGroupsTagsList.toArray(groupsTags);
        subGroupsValuesList.toArray(groupsValues);
        // the names and values go in as arrays with matching indexes.
        JPanel directoryPanel = GridLayoutTool.createGridPanel(groupsTags, groupsValues, false);

        directoryPanel.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLoweredBevelBorder(), directoryName));
        
        directoriesBox.add(directoryPanel);
        directoriesBox.add(Box.createVerticalStrut(5));
      }
      
      Box paddedBox = Box.createHorizontalBox();
      paddedBox.add(Box.createHorizontalStrut(5));
      paddedBox.add(directoriesBox);
      paddedBox.add(Box.createHorizontalStrut(5));

      // runs only after every panel is built, so a failure earlier leaves the previous view
      // intact.
      removeAll();
      add(paddedBox);
    }
    catch (JpegProcessingException jpe)
    {
      throw new IOException("error loading exif data: " + jpe);
    }
  }
  
  
  /**
   * a read-only, borderless field with the panel's background looks like a label, but its text can
   * still be selected and copied.
   */
  private Component createTextField(String text)
  {
    JTextField textField = new JTextField(text);
    textField.setEditable(false);
    textField.setBorder(null);
    textField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    textField.setBackground(getBackground());
    
    return textField;
  }
  
  
  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }
  
  /**
   * returns the distance to the next multiple of SCROLL_STEP: moving up from 23 gives 3 (to 20),
   * from 20 gives 10 (to 10); moving down from 23 gives 7 (to 30), from 20 gives 10.
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    int oldvalue = orientation == SwingConstants.HORIZONTAL ? visibleRect.x : visibleRect.y;
    int newvalue;
    if (direction < 0)
    {
      newvalue = oldvalue - (oldvalue / SCROLL_STEP) * SCROLL_STEP;
      if (newvalue == 0)
        newvalue = SCROLL_STEP;
    }
    else
      newvalue = ((oldvalue / SCROLL_STEP) + 1) * SCROLL_STEP - oldvalue;
    return newvalue;
  }
  
  /**
   * a full view minus SCROLL_STEP, so 10 pixels of the previous view stay visible after a page
   * scroll.
   */
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    if (orientation == SwingConstants.HORIZONTAL)
      return visibleRect.width - SCROLL_STEP;
    else
      return visibleRect.height - SCROLL_STEP;
  }
  
  /**
   * keeps the panel's preferred size instead of stretching it to the viewport, so the scroll pane
   * adds scrollbars once the content is larger.
   */
  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }
  
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }
}
