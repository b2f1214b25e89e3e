/*
 * Lets the user sign in with Google and Firebase, then back up three pieces of local data to
 * Google Drive and restore them: the register database, the subjects file, and the subject
 * manager's next-id preference. The Drive credential asks only for the app-data scope.
 * driveServiceHelper is shared state. It is built in onCreate when both sign-ins already exist, or
 * in onActivityResult after a fresh Google sign-in, and it must exist before the last-backup
 * lookup, a backup or a restore. Each backup or restore starts three asynchronous Drive tasks at
 * once. Their completion callbacks report to incrementBackupState or incrementRestoreState, which
 * count them and give one result once all three are in.
 */
package com.elrovik.attendanceRegister.activities;

import static com.elrovik.attendanceRegister.utils.Utils.hasInternet;
import static com.elrovik.attendanceRegister.utils.Utils.remainingBackups;
import static com.elrovik.attendanceRegister.utils.Utils.showSnackbar;
import static com.elrovik.attendanceRegister.utils.Utils.updateRemainingBackups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.common.io.ByteStreams;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.bo.SubjectManagerPrefs;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.data.google.DriveServiceHelper;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class BackupActivity extends BaseActivity {

	/**
	 * Static, so one pool of three threads is shared by every instance of this screen. restore
	 * uses it to copy downloaded streams to disk off the callback thread.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Sent with the sign-in intent; onActivityResult handles only results that carry this code.
	 */
	private static final int SIGN_IN_REQUEST_CODE = 222;

	private static final String INTERNET_UNAVAILABLE_MESSAGE = "Internet unavailable!";
	private static final String REGISTER_DB_FILE_NAME = "RegisterDb";
	private static final String SUBJECTS_FILE_NAME = "SubjectsFile";
	private static final String SUBJECT_MANAGER_PREFS = "SUBJECT_MANAGER_PREFS_FILE";
	private static final String SUBJECT_MANAGER_NEXT_ID_KEY = "nextId";

	/**
	 * Stays null until setUpGoogleDriveService runs, so the Drive calls below depend on a
	 * successful sign-in check or sign-in result first.
	 */
	private DriveServiceHelper driveServiceHelper;

	private FirebaseAuth firebaseAuth;
	private GoogleSignInClient signInClient;

	private GoogleSignInButton signOutButton;
	private GoogleSignInButton signInButton;
	private LinearLayout backupAndRestoreView;
	private LinearLayout backup;
	private LinearLayout restore;
	private TextView backupsRemainingMsg;
	private Button watchAd;
	private int backupsRewardCount;
	private TextView lastBackup;

	ProgressBar progressBar;

	/**
	 * Completion counters and failure flags for the three concurrent uploads and the three
	 * downloads. backupData and restoreData reset them before starting.
	 */
	private int backupsDone = 0;
	private int restoresDone = 0;
	private boolean backupFailed = false;
	private boolean restoreFailed = false;

	/**
	 * Read and cleared in onResume, so the reward message appears at most once per started reward
	 * video.
	 */
	private boolean backupsRewarded = false;
	private boolean backupsRewardVideoStarted = false;

	public BackupActivity() {
		// The Firebase instance is fetched here, before onCreate, so the sign-in check in onCreate
		// can read the current user.
		firebaseAuth = FirebaseAuth.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		initViews();
		setUpToolbar();
		setUpScreen();
		// Only when both sign-ins exist is the Drive helper built, so the last-backup lookup must
		// stay inside this branch.
		if (checkIfSignedInAndUpdate()) {
			setUpLastBackupTime();
		}
		// Without internet the screen is still set up; the user only gets a warning.
		if (!hasInternet(this)) {
			showSnackbar(this, INTERNET_UNAVAILABLE_MESSAGE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the spinner that the sign-in and sign-out clicks show before leaving the screen or
		// waiting on a task.
		progressBar.setVisibility(View.GONE);
		// Runs only when the user comes back from a started reward video. Both flags are cleared
		// so a later resume shows nothing.
		if (backupsRewardVideoStarted) {
			backupsRewardVideoStarted = false;
			if (backupsRewarded) {
				backupsRewarded = false;
				showSnackbar(this,getString(R.string.backups_earned_message) + " " + backupsRewardCount + " :)", Snackbar.LENGTH_LONG);
			} else {
				showSnackbar(this,getString(R.string.backups_not_earned_message), Snackbar.LENGTH_LONG);
			}
		}
	}

	private void initViews() {
		signInButton = findViewById(R.id.backup_button_signin);
		signOutButton = findViewById(R.id.backup_button_signout);
		progressBar = findViewById(R.id.backup_progress_bar);
		backupAndRestoreView = findViewById(R.id.backup_back_and_restore);
		backup = findViewById(R.id.backup_backup);
		restore = findViewById(R.id.backup_restore);
		lastBackup = findViewById(R.id.backup_last_backup);
	}

	private void setUpToolbar() {
		Toolbar toolbar = findViewById(R.id.backup_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Backup & Restore");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.setTitleTextColor(ThemeResolver.getTextColour(this));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Treats the user as signed in only when Firebase has a current user and Google has a last
	 * signed-in account. It then builds the Drive helper and returns true; otherwise it shows the
	 * signed-out view and returns false.
	 */
	private boolean checkIfSignedInAndUpdate() {
		FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
		GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
		if (firebaseUser != null && googleSignInAccount != null) {
			updateSignInView(true);
			setUpGoogleDriveService(googleSignInAccount);
			return true;
		}
		updateSignInView(false);
		return false;
	}

	private void setUpGoogleDriveService(GoogleSignInAccount googleSignInAccount) {
		// The credential is limited to DRIVE_APPDATA and is bound to the account chosen at Google
		// sign-in.
		GoogleAccountCredential credential = GoogleAccountCredential
				.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
		credential.setSelectedAccount(googleSignInAccount.getAccount());
		Drive googleDriveService = new Drive.Builder(
				AndroidHttp.newCompatibleTransport(),
				new GsonFactory(),
				credential)
				.setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
				.build();
		driveServiceHelper = new DriveServiceHelper(googleDriveService);
	}

	private void setUpScreen() {
		setUpSignInButton();
		setUpSignOutButton();
		setUpBackupButton();
		setUpRestoreButton();
	}

	private void setUpBackupCount() {
		int backupsRemaining = remainingBackups(this);
		backupsRemainingMsg
				.setText(getString(R.string.backups_remaining_message) + " " + backupsRemaining);
	}

	private void setUpSignInButton() {
		final Activity activity = this;
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasInternet(activity)) {
					progressBar.setVisibility(View.VISIBLE);
					signInToGoogle();
				} else {
					showSnackbar(activity, INTERNET_UNAVAILABLE_MESSAGE);
				}
			}
		});
	}

	private void setUpSignOutButton() {
		signOutButton.setVisibility(View.GONE);
		final Activity activity = this;
		signOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasInternet(activity)) {
					progressBar.setVisibility(View.VISIBLE);
					signOutFromGoogle();
				} else {
					showSnackbar(activity, INTERNET_UNAVAILABLE_MESSAGE);
				}
			}
		});
	}

	/**
	 * Builds the client lazily, only once. It requests an ID token for the web client id because
	 * firebaseAuthWithGoogle needs that token to create the Firebase credential.
	 */
	private synchronized GoogleSignInClient getGoogleClient() {
		if (signInClient == null) {
			signInClient = GoogleSignIn.getClient(this,
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestIdToken(getString(R.string.default_web_client_id))
							.requestEmail()
							.build());
		}
		return signInClient;
	}

	private void signInToGoogle() {
		Intent intent = getGoogleClient().getSignInIntent();
		startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
	}

	private void signOutFromGoogle() {
		// The listener runs whether or not the Google sign-out succeeded, so Firebase is always
		// signed out and the view reset once the task ends.
		getGoogleClient().signOut().addOnCompleteListener(this, task -> {
			firebaseAuth.signOut();
			updateSignInView(false);
		});
	}

	private void updateSignInView(boolean isSignedIn) {
		if (isSignedIn) {
			// Needs a non-null Firebase user. Both callers that pass true guarantee one:
			// checkIfSignedInAndUpdate checks for it, and firebaseAuthWithGoogle passes true only
			// after a successful Firebase sign-in.
			String accountName = firebaseAuth.getCurrentUser().getDisplayName();
			signOutButton.setText("Sign out " + accountName);
			signInButton.setVisibility(View.GONE);
			signOutButton.setVisibility(View.VISIBLE);
			backupAndRestoreView.setVisibility(View.VISIBLE);
		} else {
			signInButton.setVisibility(View.VISIBLE);
			signOutButton.setVisibility(View.GONE);
			backupAndRestoreView.setVisibility(View.GONE);
			// Resets the label to its placeholder, so no earlier account's backup time stays on
			// screen.
			lastBackup.setText("Last Google Drive backup: " + "Checking.");
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SIGN_IN_REQUEST_CODE) {
			// A cancelled or failed Google sign-in makes getResult throw ApiException, and the
			// catch puts the screen back into the signed-out state.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
				// The Drive helper must be built before setUpLastBackupTime uses it. The view
				// switches to signed in only later, when the Firebase sign-in completes.
				setUpGoogleDriveService(googleSignInAccount);
				setUpLastBackupTime();
				firebaseAuthWithGoogle(googleSignInAccount);
			} catch (ApiException e) {
				// Sign In failed.
				e.printStackTrace();
				updateSignInView(false);
			}
		}
	}

	private void firebaseAuthWithGoogle(GoogleSignInAccount googleSignInAccount) {
		AuthCredential authCredential = GoogleAuthProvider
				.getCredential(googleSignInAccount.getIdToken(), null);
		final Activity activity = this;
		firebaseAuth.signInWithCredential(authCredential)
				.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							updateSignInView(true);
						} else {
							showSnackbar(activity, "Sign in failed!");
							updateSignInView(false);
						}

					}
				});
	}

	private void setUpLastBackupTime() {
		// The listener runs on the main thread, so it can update lastBackup directly.
		driveServiceHelper.getFileLastModifiedTime(SUBJECTS_FILE_NAME).addOnCompleteListener(task -> {
			try {
				// Rethrowing the task's exception lets the catches sort it by type. On success the
				// exception is null, and throwing null raises a NullPointerException that the
				// generic catch swallows. A user-recoverable auth error starts the consent screen
				// it carries.
				throw task.getException();
			} catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
				Intent intent = userRecoverableAuthIOException.getIntent();
				startActivity(intent);
			} catch (Exception e) {
			}
			// A failed lookup has no result, and the text stays as it was.
			if (!task.isSuccessful()) {
				return;
			}
			DateTime dateTime = task.getResult();
			// A successful lookup that returns null is shown as no backup found.
			if (dateTime == null) {
				lastBackup.setText("Last Google Drive backup: " + "None found.");
			} else {
				Date date = new Date(dateTime.getValue());
				// Day without a leading zero, full month name, then 12-hour time with the AM/PM
				// marker, in the device's default locale and time zone.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM yyyy, h:mm aaa");
				String dateString = simpleDateFormat.format(date);
				lastBackup.setText("Last Google Drive backup: " + dateString + ".");
			}
		});
	}

	private void setUpBackupButton() {
		final Activity activity = this;
		backup.setOnClickListener(view -> {
			// The dialog cannot be dismissed by tapping outside it. Internet is checked only when
			// Yes is pressed, not when the dialog opens.
			new AlertDialog.Builder(BackupActivity.this).setTitle("Backup")
					.setMessage("Are you sure you want to backup?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (hasInternet(activity)) {
								FirebaseAnalyticsLogger
										.logItemClick(activity, ContentType.Backup,
												"Backup");
								progressBar.setVisibility(View.VISIBLE);
								backupData();
							} else {
								showSnackbar(activity, INTERNET_UNAVAILABLE_MESSAGE);
							}
						}
					}).setNegativeButton("Cancel", null)
					.setCancelable(false).create().show();
		});
	}

	private void displayNoBackupsDialog() {
		new AlertDialog.Builder(BackupActivity.this).setTitle("Oops!")
				.setMessage(getString(R.string.backups_exhausted_message))
				.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	private void setUpRestoreButton() {
		final Activity activity = this;
		restore.setOnClickListener(view -> {
			new AlertDialog.Builder(BackupActivity.this).setTitle("Restore")
					.setMessage("Are you sure you want to restore?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (hasInternet(activity)) {
								FirebaseAnalyticsLogger.logItemClick(activity,
										ContentType.Restore, "Restore");
								progressBar.setVisibility(View.VISIBLE);
								restoreData();
							} else {
								showSnackbar(activity, INTERNET_UNAVAILABLE_MESSAGE);
							}
						}
					}).setNegativeButton("Cancel", null)
					.setCancelable(false).create().show();
		});
	}

	/**
	 * Starts the three uploads one after another without waiting, so they finish in any order.
	 * Only the counter in incrementBackupState knows when they are all done.
	 */
	final void backupData() {
		backupsDone = 0;
		backupFailed = false;
		backupDB();
		backupSubjectsFile();
		backupNextSubjectIdPrefsFile();
	}

	private void backupDB() {
		// The same database path is used by restoreDB, so a restore overwrites the file this
		// backup read.
		File file = getDatabasePath(REGISTER_DB_FILE_NAME);
		String filePath = file.getAbsolutePath();
		backup(REGISTER_DB_FILE_NAME, filePath);
	}

	private void backupSubjectsFile() {
		// The local file name doubles as the Drive file name; restore finds the backup by this
		// same name.
		String path = getFilesDir() + "/" + SUBJECTS_FILE_NAME;
		backup(SUBJECTS_FILE_NAME, path);
	}

	private void backup(String fileName, String filePath) {
		driveServiceHelper.upsertFile(fileName, filePath).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				// Counted before the exception is inspected, so each upload reports exactly once
				// even when a consent screen is launched.
				incrementBackupState(task.isSuccessful());
				try {
					throw task.getException();
				} catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
					Intent intent = userRecoverableAuthIOException.getIntent();
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	private void backupNextSubjectIdPrefsFile() {
		SharedPreferences subjectManagerPrefs = getSharedPreferences(SUBJECT_MANAGER_PREFS, MODE_PRIVATE);
		// The default is used only when the prefs file has no nextId yet.
		int nextId = subjectManagerPrefs.getInt(SUBJECT_MANAGER_NEXT_ID_KEY, SubjectManager.DEFAULT_NEXT_ID);
		// This value is not a file on disk. It is wrapped in SubjectManagerPrefs, serialized to
		// JSON, and uploaded as text under the SUBJECT_MANAGER_PREFS name, and
		// restoreNextSubjectIdPrefsFile parses it back. For example, a stored nextId of 7 becomes
		// a one-field JSON object holding 7.
		SubjectManagerPrefs prefs = new SubjectManagerPrefs();
		prefs.setNextInt(nextId);
		Gson gson = new Gson();
		String content = gson.toJson(prefs);
		ByteArrayContent byteArrayContent = ByteArrayContent.fromString("text/plain", content);
		driveServiceHelper.upsertFile(byteArrayContent, SUBJECT_MANAGER_PREFS)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						incrementBackupState(task.isSuccessful());
						try {
							throw task.getException();
						} catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
							Intent intent = userRecoverableAuthIOException.getIntent();
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
	}

	private void incrementBackupState(boolean succeeded) {
		backupsDone += 1;
		backupFailed |= !succeeded;
		// Each of the three uploads (database, subjects file, prefs JSON) calls this once when its
		// task finishes, whether it succeeded or failed. So the progress bar hides only after all
		// three have reported, and one backup is deducted only if none failed. backupData resets
		// the counter and the flag before starting them.
		if (backupsDone == 3) {
			backupsDone = 0;
			progressBar.setVisibility(View.GONE);
			if (!backupFailed) {
				updateRemainingBackups(this, -1);
			}
			// The last-backup label is refreshed from Drive after every round, including failed
			// ones.
			setUpLastBackupTime();
			showSnackbar(this, backupFailed ? "Backup failed." : "Backup complete.");
		}
	}

	/**
	 * Mirrors backupData: three downloads run at the same time and report to
	 * incrementRestoreState.
	 */
	final void restoreData() {
		restoresDone = 0;
		restoreFailed = false;
		restoreDB();
		restoreSubjectsFile();
		restoreNextSubjectIdPrefsFile();
	}

	private void restoreDB() {
		File file = getDatabasePath(REGISTER_DB_FILE_NAME);
		String filePath = file.getAbsolutePath();
		restore(REGISTER_DB_FILE_NAME, filePath);
	}

	private void restoreSubjectsFile() {
		String path = getFilesDir() + "/" + SUBJECTS_FILE_NAME;
		restore(SUBJECTS_FILE_NAME, path);
	}

	private void restore(String fileName, String destinationFileSystemPath) {
		driveServiceHelper.downloadFile(fileName).addOnCompleteListener(new OnCompleteListener<InputStream>() {
			@Override
			public void onComplete(@NonNull Task<InputStream> task) {
				// A failed task and a successful task with a null stream are both counted as a
				// failed restore.
				InputStream inputStream = task.isSuccessful() ? task.getResult() : null;
				incrementRestoreState(inputStream != null);
				try {
					throw task.getException();
				} catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
					Intent intent = userRecoverableAuthIOException.getIntent();
					startActivity(intent);
				} catch (Exception e) {
				}
				if (inputStream != null) {
					// The copy runs on the shared pool. copyData consumes and closes the stream,
					// so nothing here closes it.
					executorService.execute(() -> copyData(inputStream, destinationFileSystemPath));
				}
			}
		});
	}

	/**
	 * Overwrites the file at fileSystemPath with the whole stream. The finally block closes the
	 * source even when the output file cannot be opened, because the try-with-resources covers
	 * only the output stream.
	 */
	public void copyData(InputStream source, String fileSystemPath) {
		try (OutputStream outputStream = new FileOutputStream(new File(fileSystemPath))) {
			ByteStreams.copy(source, outputStream);
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			try {
				if (source != null) {
					source.close();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
	}

	private void restoreNextSubjectIdPrefsFile() {
		driveServiceHelper.downloadFile(SUBJECT_MANAGER_PREFS)
				.addOnCompleteListener(new OnCompleteListener<InputStream>() {
					@Override
					public void onComplete(@NonNull Task<InputStream> task) {
						InputStream inputStream = task.isSuccessful() ? task.getResult() : null;
						incrementRestoreState(inputStream != null);
						try {
							throw task.getException();
						} catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
							Intent intent = userRecoverableAuthIOException.getIntent();
							startActivity(intent);
						} catch (Exception e) {
						}
						if (inputStream != null) {
							// Unlike restore, this parses on the callback thread, and the
							// try-with-resources closes the downloaded stream after reading.
							try (inputStream) {
								Type type = new TypeToken<SubjectManagerPrefs>() {}.getType();
								SubjectManagerPrefs prefs = new Gson().fromJson(IOUtils.toString(inputStream),
										type);
								// commit writes the preference synchronously, so the restored
								// nextId is stored before this callback returns.
								getSharedPreferences(SUBJECT_MANAGER_PREFS, MODE_PRIVATE).edit()
										.putInt(SUBJECT_MANAGER_NEXT_ID_KEY, prefs.getNextInt())
										.commit();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void incrementRestoreState(boolean succeeded) {
		restoresDone += 1;
		restoreFailed |= !succeeded;
		// Works the same as the backup counter, for the three downloads; a file that Drive does
		// not hold counts as failed. It advances when a download task finishes, not when copyData
		// has written the file.
		if (restoresDone == 3) {
			// Resetting the counter lets a later restore count from zero again; restoreData resets
			// it too.
			restoresDone = 0;
			progressBar.setVisibility(View.GONE);
			showSnackbar(this, restoreFailed ? "Restore failed." : "Restore complete.");
		}
	}

}
