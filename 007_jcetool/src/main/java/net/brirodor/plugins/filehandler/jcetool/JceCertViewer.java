/*
 * Certificate viewer panel that reads an X.509 certificate from a file and shows it through the
 * inherited setCertificate.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.gui.JceCertViewerPanel;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.NestedIOException;
import net.brirodor.util.ReplacementMapper;

public class JceCertViewer extends JceCertViewerPanel
{
	private static final long serialVersionUID = -598991327708058823L;

	public void loadSettings(ReplacementMapper replMap)
	{
		// Settings are stored under the runtime class's name from getPureClassName.
		loadSettings(JavaTool.getPureClassName(getClass()),	replMap, true);
	}
	
	public void setFile(File inFile) throws IOException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(inFile));
		try
		{
			// generateCertificate parses only the first certificate in the stream and ignores any
			// further ones in the file.
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
			setCertificate(new KeyStoreCertInfo(cert));
		}
		catch (CertificateException e)
		{
			// A parse failure is rethrown as an IOException subtype with the cause kept, so
			// callers handle one exception type.
			throw new NestedIOException("invalid X.509 certificate: "+e, e);
		}
		finally
		{
			// Closes the stream whether parsing succeeds or fails. A missing file fails earlier in
			// the FileInputStream constructor, before the try block.
			in.close();
		}
	}

	private static final Logger logger = Logger.getLogger(JceCertViewer.class); 
}
