package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.util.Password;

/**
 * Wizard step for entering the challenge password.
 *
 */
public class AddEntryWizardStepEnterChallengePassword extends AddEntryWizardStepBase
{
	
	public static final String NAME = "EnterChallengePassword";
	
	private static final long serialVersionUID = -935172859062146152L;
	
	
	
	
	/**
	 * Standard reference to public accessible editor methods.
	 */
	
	private final JceKeyStoreEditor mEditor;
	
	
	/**
	 * Message to display when no password is entered.
	 */
	
	private String mOptionalMessage;
	
	
	/**
	 * Message to display when both password and confirmation match.
	 */
	
	private String mMatchMessage;

	
	/**
	 * Message to display when both password and confirmation mismatch.
	 */
	
	private String mMismatchMessage;

	
	/**
	 * The edit component for the password.
	 */
	
	private JPasswordField mPasswordEdit;

	/**
	 * The edit component for the confirmation.
	 */
	
	private JPasswordField mConfirmEdit;

	
	/**
	 * Label for information about password state.
	 */
	
	private JLabel mInfoMessageLabel;
	
	
	
	
	/**
	 * Standard constructor.
	 *
	 * @param		state
	 * 					The shared state of the wizard.
	 * @param		editor
	 * 					Reference of the editor.
	 */
	
	public AddEntryWizardStepEnterChallengePassword( AddEntryWizardState state, JceKeyStoreEditor editor )
	{
		super( NAME, state );
		
		mEditor = editor;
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
		// The messages are read here rather than in the constructor. updatePasswordState uses
		// them, so it must not run before this method.
		mOptionalMessage = getResourceString( "message.optional" );
		mMatchMessage = getResourceString( "message.confirmed" );
		mMismatchMessage = getResourceString( "message.mismatch" );
		
		JLabel
			passwordLabel = new JLabel( getResourceString( "label.password" ) ),
			confirmLabel = new JLabel( getResourceString( "label.confirm" ) ),
			gapLabel = new JLabel( "" );
		mPasswordEdit = new JPasswordField( "", 15 );
		mConfirmEdit = new JPasswordField( "", 15 );
		
		DocumentModifiedAdapter
			documentListener = new DocumentModifiedAdapter()
			{
				public void modifiedUpdate()
				{
					updatePasswordState();
				}
			};
		mPasswordEdit.getDocument().addDocumentListener( documentListener );
		mConfirmEdit.getDocument().addDocumentListener( documentListener );
		
		mInfoMessageLabel = new JLabel( "" );
		
		return GridLayoutTool.createGridPanel(
				new Component[]{
					passwordLabel, confirmLabel, gapLabel
				},
				new Component[]{
					mPasswordEdit, mConfirmEdit, mInfoMessageLabel
				},
				false
			);
	}

	
	/**
	 * Notification that the step has been entered forward again.
	 */
	
	protected void doNotifyStarted()
	{
		super.doNotifyStarted();

		// Re-evaluates on every entry so the state matches text kept in the fields from an earlier
		// visit.
		updatePasswordState();
	}
	
	
	/**
	 * Notification that the wizard has been aborted whilst
	 * in this step.
	 */
	
	protected void doNotifyAborted()
	{
		super.doNotifyAborted();
		
		// After an abort neither a password nor a confirmation result remains in the shared state.
		getState().setPassword( null );
		getState().setConfirmation( null );
	}
	
	
	
	
	/**
	 * There are three outcomes. An empty password gives no password but counts as confirmed, even
	 * if the confirmation field holds text. A matching password is stored and confirmed. A
	 * mismatch stores null and is not confirmed.
	 */
	private void updatePasswordState()
	{
		char[] pw = mPasswordEdit.getPassword();
		if( pw != null && pw.length > 0 )
		{
			// getPassword returns a new array on each call, so the contents are compared with
			// Arrays.equals, not by reference.
			if( Arrays.equals( pw, mConfirmEdit.getPassword() ) )
			{
				// Password matches confirmation.
				mInfoMessageLabel.setText( mMatchMessage );
				getState().setPassword( new Password( pw ) );
				getState().setConfirmation( Boolean.TRUE );
			}
			else
			{
				// Awaiting user to confirm the password.
				mInfoMessageLabel.setText( mMismatchMessage );
				getState().setPassword( null );
				getState().setConfirmation( Boolean.FALSE );
			}
		}
		else
		{
			// Unprotected entry.
			mInfoMessageLabel.setText( mOptionalMessage );
			getState().setPassword( null );
			getState().setConfirmation( Boolean.TRUE );
		}
	}
	
}
