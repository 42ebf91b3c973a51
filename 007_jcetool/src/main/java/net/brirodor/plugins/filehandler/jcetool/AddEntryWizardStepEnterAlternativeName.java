/*
 * Collects the subject alternative name for a new entry from four optional parts (email, DNS name,
 * X.500 directory name, URI) and a critical flag. Each part has a check box that enables its
 * editor. Every toggle click and every text edit rebuilds the name in updateAlternativeName and
 * writes it to the shared wizard state, or writes null when the name is incomplete or does not
 * parse. Suggested values fill the fields when the step starts, but only while the state holds no
 * name; aborting the wizard clears the name.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.security.auth.x500.X500Principal;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.AlternativeName;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;

/**
 * Wizard step for alternative name.
 *
 */
public class AddEntryWizardStepEnterAlternativeName extends AddEntryWizardStepBase
{
	
	public static final String NAME = "EnterAlternativeName";
	
	private static final Logger LOGGER = Logger.getLogger( AddEntryWizardStepEnterAlternativeName.class );
	
	private static final long serialVersionUID = -1144871639515143041L;
	
	
	
	
	private JCheckBox mCriticalTgl;

	private JCheckBox mEmailTgl;
	private JTextField mEmailEdit;
	
	private JCheckBox mDNSNameTgl;
	private JTextField mDNSNameEdit;

	private JCheckBox mDirNameTgl;
	private JTextArea mDirNameEdit;

	private JCheckBox mURITgl;
	private JTextField mURIEdit;

	
	
	
	
	/**
	 * Standard constructor.
	 *
	 * @param		state
	 * 					The shared state of the wizard.
	 */
	
	public AddEntryWizardStepEnterAlternativeName( AddEntryWizardState state )
	{
		super( NAME, state );
	}

	
	
	
	
	/**
	 * Create the view components (usually a sub-class of Component).
	 * 
	 * Note: This method should not be called manually to create
	 * the UI but will be called from the wizard upon first-time
	 * use of the step.
	 * 
	 * @return		The created UI (usually an instance of a sub-class
	 * 				of <code>Component</code>).
	 */
	
	protected final Component createUI()
	{
		// Monospaced
		Font font = Font.decode( "Monospaced-PLAIN-12" );
		
		// All single-line editors and the directory-name area share this width so the grid's right
		// column lines up.
		int columns = 15;
		mCriticalTgl = new JCheckBox( getResourceString( "critical" ) );
		
		mEmailTgl = new JCheckBox( getResourceString( "email" ) );
		mEmailEdit = new JTextField( "", columns );
		
		mDNSNameTgl = new JCheckBox( getResourceString( "domain-name" ) );
		mDNSNameEdit = new JTextField( "", columns );

		mDirNameTgl = new JCheckBox( getResourceString( "dir-name" ) );
		// Three rows, because a distinguished name with several attributes is longer than the
		// other parts.
		mDirNameEdit = new JTextArea( "", 3, columns );
		
		mURITgl = new JCheckBox( getResourceString( "uri" ) );
		mURIEdit = new JTextField( "", columns );
		
		JPanel
			panel = GridLayoutTool.createGridPanel(
				new Component[]{
					mCriticalTgl, mEmailTgl, mDNSNameTgl, mDirNameTgl, mURITgl
				},
				// Use JScrollPane to contain the directory-name and
				// allow scrolling. An empty label fills the cell beside
				// the critical toggle.
				new Component[]{
					new JLabel(), mEmailEdit, mDNSNameEdit,
					new JScrollPane( mDirNameEdit ),
					mURIEdit
				},
				false
			);
		
		// Wrapping keeps a long distinguished name inside the scroll pane's width, so it only ever
		// scrolls vertically.
		mDirNameEdit.setLineWrap( true );
		mDirNameEdit.setFont( font );
		
		// All four editors get the same hint setup: top alignment, half alpha and italic font.
		JTextFieldHint
			emailHint = new JTextFieldHint(
				getResourceString( "email.hint" ), mEmailEdit
			);
		emailHint.setVerticalAlignment( JLabel.TOP );
		emailHint.changeAlpha( 0.5f );
		emailHint.changeFontStyle( Font.ITALIC );
		
		JTextFieldHint
			dnsHint = new JTextFieldHint(
				getResourceString( "domain-name.hint" ), mDNSNameEdit
			);
		dnsHint.setVerticalAlignment( JLabel.TOP );
		dnsHint.changeAlpha( 0.5f );
		dnsHint.changeFontStyle( Font.ITALIC );
		
		JTextFieldHint
			dirHint = new JTextFieldHint(
				getResourceString( "dir-name.hint" ), mDirNameEdit
			);
		dirHint.setVerticalAlignment( JLabel.TOP );
		dirHint.changeAlpha( 0.5f );
		dirHint.changeFontStyle( Font.ITALIC );

		JTextFieldHint
			uriHint = new JTextFieldHint(
				getResourceString( "uri.hint" ), mURIEdit
			);
		uriHint.setVerticalAlignment( JLabel.TOP );
		uriHint.changeAlpha( 0.5f );
		uriHint.changeFontStyle( Font.ITALIC );
		
		// A toggle can change validity even when no text changes, because unticking a part drops
		// it from the name. So each click updates the enabled editors and then rebuilds the name.
		ActionListener
			checkBoxListener = new ActionListener()
			{
				public void actionPerformed( ActionEvent ev )
				{
					updateEnabled();
					updateAlternativeName();
				}
			};
		mCriticalTgl.addActionListener( checkBoxListener );
		mEmailTgl.addActionListener( checkBoxListener );
		mDNSNameTgl.addActionListener( checkBoxListener );
		mDirNameTgl.addActionListener( checkBoxListener );
		mURITgl.addActionListener( checkBoxListener );
		
		// Text edits only change the name; which editors are enabled depends on the toggles alone.
		DocumentModifiedAdapter documentListener = new DocumentModifiedAdapter()
		{
			public void modifiedUpdate()
			{
				updateAlternativeName();
			}
		};
		mEmailEdit.getDocument().addDocumentListener( documentListener );
		mDNSNameEdit.getDocument().addDocumentListener( documentListener );
		mDirNameEdit.getDocument().addDocumentListener( documentListener );
		mURIEdit.getDocument().addDocumentListener( documentListener );
		
		// The check boxes start unticked, so this call disables all four editors until a part is
		// chosen.
		updateEnabled();
		
		return panel;
	}

	
	/**
	 * Notification that the step has been entered forward again.
	 */
	
	protected void doNotifyStarted()
	{
		super.doNotifyStarted();

		// An earlier invalid entry also leaves the name null, so re-entering the step then refills
		// the fields with the suggestion.
		if( getState().getAlternativeName() == null )
		{
			// Fill fields initially from given (parsed) values.
			fillSuggested();
		}
		// Recomputes even when nothing was refilled, so the state's name, critical flag and desire
		// flag match the current fields.
		updateAlternativeName();
	}
	
	
	/**
	 * Notification that the wizard has been aborted whilst
	 * in this step.
	 */
	
	protected void doNotifyAborted()
	{
		super.doNotifyAborted();
		
		// Only the name is cleared; the critical and desire flags keep their last values.
		getState().setAlternativeName( null );
	}
	
	
	
	
	private void updateEnabled()
	{
		mEmailEdit.setEnabled( mEmailTgl.isSelected() );
		mDNSNameEdit.setEnabled( mDNSNameTgl.isSelected() );
		mDirNameEdit.setEnabled( mDirNameTgl.isSelected() );
		mURIEdit.setEnabled( mURITgl.isSelected() );
	}
	
	
	/**
	 * Each part is ticked exactly when the suggestion holds a value for it; a missing value clears
	 * its editor through setText(null).
	 */
	private void fillSuggested()
	{
		AlternativeName suggestedAltName = getState().getSuggestedAlternativeName();
		if( suggestedAltName == null )
		{
			return;
		}
		
		String email = suggestedAltName.getEmail();
		mEmailTgl.setSelected( email != null );
		mEmailEdit.setText( email );
		
		String dnsName = suggestedAltName.getDNS();
		mDNSNameTgl.setSelected( dnsName != null );
		mDNSNameEdit.setText( dnsName );

		X500Principal dirName = suggestedAltName.getDN();
		mDirNameTgl.setSelected( dirName != null );
		mDirNameEdit.setText( dirName != null ? dirName.toString() : null );

		URI uri = suggestedAltName.getURI();
		mURITgl.setSelected( uri != null );
		mURIEdit.setText( uri != null ? uri.toString() : null );

		// setSelected does not fire the action listener, so the editors' enabled state is synced
		// here by hand.
		updateEnabled();
	}
	
	
	private void updateAlternativeName()
	{
		AlternativeName altName = new AlternativeName();
		
		// Email and DNS text is only trimmed, not parsed. An empty but ticked field passes through
		// as an empty string and is left to altName.isValid().
		altName.setEmail(
			mEmailTgl.isSelected() ? mEmailEdit.getText().trim() : null
		);
		altName.setDNS(
			mDNSNameTgl.isSelected() ? mDNSNameEdit.getText().trim() : null
		);

		// Records failures of the two parts that are parsed here. These make the whole name
		// unusable even if AlternativeName itself reports valid.
		boolean validAltName = true;
		
		if( mDirNameTgl.isSelected() )
		{
			String dirName = mDirNameEdit.getText().trim();
			// A ticked but empty directory name counts as invalid rather than absent.
			if( dirName.length() > 0 )
			{
				try
				{
					altName.setDN( new X500Principal( dirName ) );
				}
				catch( Exception exc )
				{
					if( LOGGER.isDebugEnabled() )
					{
						LOGGER.debug( "invalid X.500 name: '" + dirName + "': " + ExceptionTool.getMessageOf( exc ) );
					}
					validAltName = false;
				}
			}
			else
			{
				validAltName = false;
			}
		}
		if( mURITgl.isSelected() )
		{
			// Empty text parses as an empty relative URI, so unlike the directory name it is not
			// rejected here.
			String uri = mURIEdit.getText().trim();
			try
			{
				altName.setURI( new URI( uri ) );
			}
			catch( Exception exc )
			{
				if( LOGGER.isDebugEnabled() )
				{
					LOGGER.debug( "invalid URI: '" + uri + "': " + ExceptionTool.getMessageOf( exc ) );
				}
				validAltName = false;
			}
		}
		
		getState().setAlternativeName(
			altName.isValid() && validAltName ? altName : null
		);
		// The critical flag is stored even when the name is null.
		getState().setAlternativeNameCritical( mCriticalTgl.isSelected() );
		// On the request path a name is wanted while a part is ticked, so an invalid part keeps
		// the step from being left; on the issue path the request decides.
		if( getState().getOperation() == WizardOperation.REQUEST_CERTIFICATE )
		{
			// On other operations the desire flag is left as it was.
			getState().setDesireAlternativeName( Boolean.valueOf( mEmailTgl.isSelected() || mDNSNameTgl.isSelected()
				|| mDirNameTgl.isSelected() || mURITgl.isSelected() ) );
		}
	}
	
}
