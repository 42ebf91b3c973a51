/*
 * shows a file's JPEG metadata in an ExifViewer. buildUserInterface creates the viewer and must
 * run before setFileIntoControls, which uses it. A load opens the file, passes a buffered stream
 * to the viewer and closes the file. Any IOException is logged and rethrown as
 * FileHandlerNotSupportedException.
 */
package net.brirodor.plugins.filehandler.exifviewer;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * this file handler displays EXIF meta data in an {@link ExifViewer}.
 */
public final class ExifViewerHandler
  extends FileHandlerBase
{
  private static final Logger LOGGER = Logger.getLogger(ExifViewerHandler.class);
  
  
  
  private ExifViewer viewer;
  
  
  
  public ExifViewerHandler()
  {
    super(true);
  }
  
  
  protected Component buildUserInterface()
  {
    viewer = new ExifViewer();
    return viewer;
  }
  
  
  protected void setFileIntoControls(File file, FileType fileType)
    throws FileHandlerNotSupportedException
  {
    try
    {
      // opened outside the inner try, so a file that cannot be opened goes straight to the catch
      // with nothing to close.
      FileInputStream fis = new FileInputStream(file);
      try
      {
        viewer.setInputStream(new BufferedInputStream(fis));
      }
      finally
      {
        // closing the file stream releases the file; the buffered wrapper holds no resource of its
        // own.
        fis.close();
      }
    }
    catch (IOException ioe)
    {
      LOGGER.warn("error loading file into controls: " + ioe, ioe);
      // this also covers JPEG parsing failures, which the viewer rethrows as IOException.
      throw new FileHandlerNotSupportedException(ioe);
    }
  }
}
