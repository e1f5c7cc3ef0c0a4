/*
 * Stores car photos per chassis number in folders under external storage, shows them in a grid and
 * uploads every stored folder in the background; a second mode fetches remote stock image URLs for
 * a chassis and emails the chosen ones. The snap mode binds ImageAdapter to FileListpath, and the
 * search mode binds ImageAdapter1 to Common.Imageurls with the per-position flags in
 * thumbnailsselection. Both adapters read the shared count field, so every mode switch or result
 * must update count before notifying the grid. Network work runs on plain threads or an AsyncTask
 * and reports back through Handlers built on the main thread, which dismiss the shared prDialog
 * and update the views. TakePhoto and PickPhoto must run before onActivityResult, because they set
 * chassisno and the request code it checks.
 */
package mark.wheelsdealers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("HandlerLeak")
public class SnapWheels extends Activity {

	EditText txtchasis_snap, txtchasis_search, txtmail;
	GridView gridView;
	File file;
	String chassisno;
	File dest;
	AlertDialog.Builder alt = null;
	/**
	 * Number used for the next photo's file name, "<imageno>.jpg" inside the chassis folder;
	 * onActivityResult increments it after each accepted camera or gallery result.
	 */
	int imageno = 1;
	/**
	 * Paths shown by the snap grid: the real photos in the chassis folder, followed by repeated
	 * copies of the placeholder path dest.
	 */
	ArrayList<String> FileListpath = new ArrayList<String>();
	ImageAdapter adapter;
	ImageAdapter1 adapter1;
	private LayoutInflater mInflater;
	/**
	 * Item count returned by both adapters: 6 empty placeholder cells in snap mode, 0 on entering
	 * search mode, then set by the search handlers.
	 */
	int count = 6;
	Button find, sendmain;
	AlertDialog altmail;
	ImageButton SnapBtn, SearchBtn;
	Boolean isSearch = false;
	/**
	 * One selection flag per entry of Common.Imageurls, indexed by grid position; ValidChasis
	 * recreates it on every valid search, so earlier selections are lost.
	 */
	private boolean[] thumbnailsselection;
	Animation animation;
	int DURATION = 500;
	ProgressDialog prDialog;
	boolean memCache = true;
	boolean fileCache = true;
	int ecolor = Color.RED;
	int NOTIFY_ME_ID = 1337;
	/**
	 * Cached result of the folder-existence check made on the first grid tap; only the Overwrite
	 * button sets it back to false.
	 */
	boolean isChassisExsist = false;
	Button upload;
	/**
	 * Only ValidChasis sets this to true; the send button refuses to mail until it is.
	 */
	boolean isphotoDisplayed = false;
	boolean isInternetAvailable = false;
	boolean isChecked = false;
	ArrayList<Uri> imageUris = null;
	AQuery aq;
	File direct;
	RelativeLayout sendlay;
	/**
	 * Written by walkDirectoryRecursivelySearchingForFile; it holds the last matching path found,
	 * not the first.
	 */
	private String fileSearchPathResult = null;
	SpannableStringBuilder ssbuilder;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@SuppressLint("HandlerLeak")
	Handler inValidChasis = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			count = Common.Imageurls.size() - 1;
			adapter1.notifyDataSetChanged();
			isphotoDisplayed = false;
			Common.myToast("Please Enter Valid Chassis no",
					getApplicationContext(), Toast.LENGTH_SHORT);
		};
	};

	/**
	 * Posted when the search returned URLs; the flag array must be resized before
	 * notifyDataSetChanged, because getView reads thumbnailsselection[position] for every position
	 * up to count.
	 */
	Handler ValidChasis = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			count = Common.Imageurls.size();
			thumbnailsselection = new boolean[count];
			isphotoDisplayed = true;
			adapter1.notifyDataSetChanged();

		};
	};

	/**
	 * Reuses the single altmail dialog from onCreate, resetting its title, message and button on
	 * every failure.
	 */
	Handler sendfail = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			altmail.setTitle("Mail Failed");
			altmail.setMessage("Mail failed to send please try again");
			altmail.setButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			altmail.show();

		};
	};

	/**
	 * Posted by _sendMaildata for any exception in building the URL, connecting or parsing, not
	 * only for a lost connection.
	 */
	private Handler noInternet = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			Common.myToast("check internet connection", getApplicationContext(), Toast.LENGTH_SHORT);

		};
	};

	/**
	 * Shown after the reply sets Common.insertsuccessfull to "Successful"; any error while showing
	 * the dialog is printed and ignored.
	 */
	Handler sendsuccessfull = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			try {
				altmail.setTitle("Mail Sent");
				altmail.setMessage("Mail has been sent to your friend");
				altmail.setButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				altmail.show();
			} catch (Exception e) {
				System.out.println(e);
			}
		};
	};

	/**
	 * The snap-mode grid; getCount returns the shared count rather than the list size, and
	 * onActivityResult keeps the two equal after every photo.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A new cell is a square of 250 dp on tablets or 105 dp on phones, converted to pixels
			// with the system display metrics.
			if (convertView == null) {
				imageView = new ImageView(getApplicationContext());

				Resources r = Resources.getSystem();
				float px;
				if (Common.isTablet) {
					px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							250, r.getDisplayMetrics());
				} else {
					px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							105, r.getDisplayMetrics());
				}
				imageView
						.setLayoutParams(new GridView.LayoutParams((int) px,
								(int) px));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(5, 5, 5, 5);
			} else {
				imageView = (ImageView) convertView;
			}
			Bitmap myBitmap;
			// Decodes the whole file on every bind; while no photo exists the list is empty and
			// each of the count cells shows the placeholder drawable.
			if (!FileListpath.isEmpty()) {
				myBitmap = BitmapFactory.decodeFile(FileListpath.get(position));
				imageView.setImageBitmap(myBitmap);
			} else {
				imageView.setImageResource(R.drawable.snapwheel0);
			}
			imageView.setBackgroundColor(Color.parseColor("#535353"));
			return imageView;
		}

	}

	class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		int id;
	}

	/**
	 * Runs once reachability is confirmed; the started ImageuploadTask scans every chassis folder,
	 * not only the one just photographed.
	 */
	private Handler netavailable = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			Common.StackActivity.add("PHOTO UPLOAD");
			ImageuploadTask task = new ImageuploadTask();
			Common.startMyTask(task);
			txtchasis_snap.getText().clear();
			adapter.notifyDataSetChanged();
			Common.myToast("Images will be uploaded soon",
					getApplicationContext(), Toast.LENGTH_LONG);
		};
	};

	/**
	 * Photos remain in their folders, and any later ImageuploadTask run picks them up because it
	 * scans every folder.
	 */
	private Handler nointernet = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prDialog.dismiss();
			Common.myToast(
					"No Internet Connection Found, Photos will be uploaded later when connection it's available",
					getApplicationContext(), Toast.LENGTH_LONG);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, or the window feature
		// cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_activity);
		txtchasis_snap = (EditText) findViewById(R.id.inp_chassis);
		txtchasis_search = (EditText) findViewById(R.id.inp_chassis1);
		txtmail = (EditText) findViewById(R.id.inp_email);
		gridView = (GridView) findViewById(R.id.grid_view);
		adapter = new ImageAdapter();
		adapter1 = new ImageAdapter1(this);
		// The screen starts in snap mode; the search adapter is created now but only attached by
		// SearchBtn.
		gridView.setAdapter(adapter);
		SnapBtn = (ImageButton) findViewById(R.id.snap);
		SearchBtn = (ImageButton) findViewById(R.id.search);
		find = (Button) findViewById(R.id.search_chasis);
		sendmain = (Button) findViewById(R.id.send_main);
		upload = (Button) findViewById(R.id.uploadbtn);
		sendlay = (RelativeLayout) findViewById(R.id.sendlay);
		// Created once and reused by the sendfail and sendsuccessfull handlers.
		altmail = new AlertDialog.Builder(this).create();

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Photos need a chassis number, because it names the folder that the photo is
				// written into.
				if (txtchasis_snap.getText().toString().equals("")) {
					Common.myToast("Please enter Chasis no",
							getApplicationContext(), Toast.LENGTH_LONG);

				} else {

					// Only the first tap checks storage; later taps rely on isChassisExsist, which
					// only the Overwrite button clears.
					if (!isChecked) {
						String foldername = "chassis_" + txtchasis_snap.getText();
						File dir = new File(
								Environment.getExternalStorageDirectory()
										+ "/.iwheelsDealers/" + foldername);
						if (dir.exists()) {
							isChassisExsist = true;
							_popupOverrite();
						} else {
							_popupchooseDialog();

						}
						isChecked = true;

					} else {

						if (isChassisExsist) {
							_popupOverrite();
						} else {
							_popupchooseDialog();

						}
					}
				}
			}
		});

		SnapBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when leaving search mode; hiding the search views is left to
				// MyAnimationListener when the animations end.
				if (isSearch) {
					upload.setVisibility(View.VISIBLE);
					count = 6;
					gridView.setEnabled(true);
					gridView.setAdapter(adapter);
					SnapBtn.setBackgroundResource(R.drawable.snapwheelon);
					SearchBtn.setBackgroundResource(R.drawable.searchsnapoff);
					isSearch = false;
					txtchasis_search.startAnimation(_setScaleTime(1.0f, 1.25f,
							1.0f, 1.0f));
					sendlay.startAnimation(_setTransTime(0, 0, 0, 100));
					find.startAnimation(_setTransTime(0, 100, 0, 0));

				}
			}
		});

		SearchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting count to 0 before attaching adapter1 keeps the search grid empty until a
				// search result sets count.
				if (!isSearch) {
					upload.setVisibility(View.GONE);
					count = 0;
					sendlay.setVisibility(View.VISIBLE);
					find.setVisibility(View.VISIBLE);
					SnapBtn.setBackgroundResource(R.drawable.snapwheeloff);
					SearchBtn.setBackgroundResource(R.drawable.searchsnapon);
					isSearch = true;
					txtchasis_snap.startAnimation(_setScaleTime(1.0f, 0.8f,
							1.0f, 1.0f));
					sendlay.startAnimation(_setTransTime(0, 0, 100, 0));
					find.startAnimation(_setTransTime(100, 0, 0, 0));
					gridView.setAdapter(adapter1);

				}
			}
		});

		find.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty chassis number starts the background lookup; an empty one shows a
				// red inline error on the field.
				if (txtchasis_search.getText().length() != 0) {
					_Loading();
					_GetCount(txtchasis_search.getText().toString());
				} else {
					txtchasis_search.requestFocus();
					ssbuilder = _errorMessage("Please Enter Chassis no",
							ssbuilder);
					txtchasis_search.setError(ssbuilder);

				}
			}
		});

		sendmain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txtmail.getText().length() == 0) {

					Common.myToast("Please enter email address to send",
							getApplicationContext(), Toast.LENGTH_SHORT);

				} else {
					// Sending needs a successful search first, because thumbnailsselection only
					// exists after ValidChasis has run.
					if (isphotoDisplayed) {
						int i;
						int len = thumbnailsselection.length;
						String imgv = "";
						for (i = 0; i < len; i++) {
							if (thumbnailsselection[i]) {
								// Each selected URL is prepended, so the list comes out in reverse
								// order; with positions 0 and 2 selected the result is "u2,u0,"
								// before the trailing comma is cut.
								imgv = Common.Imageurls.get(i) + "," + imgv;
							}
						}
						if (imgv.length() == 0) {
							Common.myToast("Choose atleast one photo to send mail",
													getApplicationContext(),
													Toast.LENGTH_SHORT);
						} else {
							imgv = imgv.substring(0, imgv.length() - 1);
							_emailregvalidate(imgv);
						}
					} else {
						Common.myToast(
								"Please Search and Select Images to Send",
								getApplicationContext(), Toast.LENGTH_SHORT);

					}

				}
			}
		});

		txtchasis_snap.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Rounded white backgrounds with 12 px corners, built by Sd.
		txtchasis_snap.setBackgroundDrawable(Sd(Color.WHITE));
		txtchasis_search.setBackgroundDrawable(Sd(Color.WHITE));
		txtmail.setBackgroundDrawable(Sd(Color.WHITE));
		// Uses the parent activity as the dialog context when this activity is embedded in one.
		prDialog = new ProgressDialog(getDialogContext());

		// Tablet-only layout: taller title and rows and bigger text; upload, find and sendmain
		// share one right-aligned, vertically centred LayoutParams.
		if (Common.isTablet) {
			RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
			title.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 70));
			TextView heading = (TextView) findViewById(R.id.snapview);
			heading.setTextSize(40);

			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 70));
			layoutparams.addRule(RelativeLayout.BELOW, R.id.lay1);

			RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.lay2);
			lay2.setLayoutParams(layoutparams);

			RelativeLayout.LayoutParams uploadparams = new RelativeLayout.LayoutParams(
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			uploadparams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			uploadparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			RelativeLayout.LayoutParams buttonviewparams = new RelativeLayout.LayoutParams(
					new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 130));
			RelativeLayout.LayoutParams buttonviewparams1 = new RelativeLayout.LayoutParams(
					new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 130));
			RelativeLayout.LayoutParams emailfrndlayoutparams = new RelativeLayout.LayoutParams(
					new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 70));

			buttonviewparams.addRule(RelativeLayout.RIGHT_OF, R.id.dummy);
			buttonviewparams1.addRule(RelativeLayout.LEFT_OF, R.id.dummy);

			emailfrndlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);

			SnapBtn.setLayoutParams(buttonviewparams1);
			SearchBtn.setLayoutParams(buttonviewparams);

			uploadparams.setMargins(0, 0, 10, 0);
			upload.setLayoutParams(uploadparams);
			find.setLayoutParams(uploadparams);
			sendlay.setLayoutParams(emailfrndlayoutparams);
			upload.setTextSize(25);
			find.setTextSize(25);
			txtchasis_snap.setTextSize(30);
			txtmail.setTextSize(30);
			txtchasis_search.setTextSize(30);
			sendmain.setLayoutParams(uploadparams);
			sendmain.setTextSize(25);
		}
		// Records this screen's name in Common.StackActivity, as other actions here also do.
		Common.StackActivity.add("WHEEL SNAP");
		
	}

	/**
	 * Request code of the picker launched last: 1 for the camera, 2 for the gallery;
	 * onActivityResult compares against it.
	 */
	private static int TAKE_PICTURE = 1;
	private Uri outputFileUri;

	/**
	 * Shows the shared progress dialog; every result handler dismisses it.
	 */
	private void _Loading() {
		try {
			prDialog.setTitle("Loading...");
			prDialog.setMessage("Please Wait...");
			prDialog.show();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;
		return context;
	}

	/**
	 * Lets the user pick the camera or the gallery; both choices save into the folder of the
	 * chassis number currently typed.
	 */
	private void _popupchooseDialog() {
		alt = new AlertDialog.Builder(this);
		alt.setTitle("Wheels");
		alt.setMessage("Choose photo to upload");

		alt.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TakePhoto();
				dialog.cancel();
			}
		});

		alt.setNegativeButton("Upload from Phone",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PickPhoto();
						dialog.cancel();
					}
				});
		alt.show();
	}

	/**
	 * The camera writes the full image straight to "<imageno>.jpg" through EXTRA_OUTPUT; when the
	 * folder is new, copytoSDcard also writes the placeholder and sets dest, which the grid
	 * padding uses.
	 */
	private void TakePhoto() {
		TAKE_PICTURE = 1;
		chassisno = "chassis_" + txtchasis_snap.getText();
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		direct = new File(Environment.getExternalStorageDirectory() + "/.iwheelsDealers/" + chassisno);
		if (!direct.exists()) {
			direct.mkdirs();
			copytoSDcard();
		}
		file = new File(Environment.getExternalStorageDirectory() + "/.iwheelsDealers/" + chassisno, String.valueOf(imageno) + ".jpg");
		outputFileUri = Uri.fromFile(file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(cameraIntent, TAKE_PICTURE);
	}

	/**
	 * Before Honeycomb it picks from internal media; later versions use a GET_CONTENT chooser
	 * limited to local images.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void PickPhoto() {
		TAKE_PICTURE = 2;
		chassisno = "chassis_" + txtchasis_snap.getText();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.INTERNAL_CONTENT_URI), TAKE_PICTURE);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			startActivityForResult(Intent.createChooser(intent,
					"Complete action using"), TAKE_PICTURE);
		}
	}

	/**
	 * Content URIs are resolved through the MediaStore DATA column; when the resolver returns no
	 * cursor, the URI's own path is used instead, as for file URIs.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(idx);
			cursor.close();
			return path;
		}
	}

	/**
	 * Runs in two steps: a gallery result is first copied into the chassis folder as
	 * "<imageno>.jpg", then a result matching TAKE_PICTURE with RESULT_OK is compressed and the
	 * grid list is rebuilt. Any exception is printed and the grid is left as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 2 && data != null) {
				Uri selectedImage = data.getData();
				direct = new File(Environment.getExternalStorageDirectory()
						+ "/.iwheelsDealers/" + chassisno);
				if (!direct.exists()) {
					direct.mkdirs();
					copytoSDcard();
				}
				file = new File(Environment.getExternalStorageDirectory()
						+ "/.iwheelsDealers/" + chassisno, String.valueOf(imageno)
						+ ".jpg");
				File f1 = new File(getRealPathFromURI(selectedImage));
				File f2 = new File(file.toString());
				InputStream in = new FileInputStream(f1);
				OutputStream out = new FileOutputStream(f2);
				// Copies the picked file in 1 KB chunks until read returns -1 at end of stream.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
				System.out.println("File copied.");
			}
			if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/.iwheelsDealers/" + chassisno);
				File[] fileInDir = dir.listFiles();
				// Compresses the new photo in place, since the source and destination paths are
				// the same.
				ImageUtils.getCompressedImagePath(file.toString(), file.toString());
				imageno++;
				FileListpath.clear();
				int i;
				// The grid follows the order returned by listFiles.
				for (i = 0; i < fileInDir.length; i++) {
					File file = fileInDir[i];
					FileListpath.add(file.getPath());
				}
				// Pad the grid with placeholder images
				if (FileListpath.size() % 3 == 0) {
					// Pads with 6, 5 or 4 placeholders for a remainder of 0, 1 or 2, so the total
					// is a multiple of three; for example 4 photos have remainder 1 and get 5
					// placeholders, giving 9 cells.
					for (i = 0; i < 6; i++) {
						FileListpath.add(dest.getPath());
					}

				} else if (FileListpath.size() % 3 == 1) {
					for (i = 0; i < 5; i++) {

						FileListpath.add(dest.getPath());
					}

				} else if (FileListpath.size() % 3 == 2) {
					for (i = 0; i < 4; i++) {

						FileListpath.add(dest.getPath());
					}
				}
				// count must follow the list size so that ImageAdapter never reads past
				// FileListpath.
				count = FileListpath.size();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			System.out.print(e);
		}

	}

	/**
	 * Writes the placeholder drawable as snap.png in the root folder and keeps it in dest; as a
	 * file, not a folder, it is skipped by the upload scan.
	 */
	private void copytoSDcard() {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.snapwheel0);
			File sd = new File(Environment.getExternalStorageDirectory()
					+ "/.iwheelsDealers/");
			String fileName = "snap.png";
			dest = new File(sd, fileName);
			try {
				FileOutputStream out = new FileOutputStream(dest);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				bitmap.recycle();
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.print(e);
		}
	}

	/**
	 * The eight radii are x and y pairs for the four corners, all 12 px, with no inner cut-out, so
	 * the shape is filled with colour s.
	 */
	public ShapeDrawable Sd(int s) {
		RoundRectShape rr = new RoundRectShape(new float[] { 12, 12, 12, 12,
				12, 12, 12, 12 }, null, null);
		ShapeDrawable mDrawable = new ShapeDrawable(rr);
		mDrawable.getPaint().setColor(s);
		return mDrawable;
	}

	/**
	 * Returns a new builder with the whole text in ecolor, enlarged 1.5 times on tablets; the
	 * builder passed in is not read.
	 */
	private SpannableStringBuilder _errorMessage(String s,
			SpannableStringBuilder ssbuilder) {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder1 = new SpannableStringBuilder(s);
		ssbuilder1.setSpan(fgcspan, 0, s.length(), 0);
		if (Common.isTablet) {
			ssbuilder1.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return ssbuilder1;
	}

	/**
	 * The search grid, built from galleryitem rows; images load through AQuery with memory and
	 * file caching, indexed by position into Common.Imageurls.
	 */
	private class ImageAdapter1 extends BaseAdapter {

		/**
		 * Sets the activity's mInflater, which getView uses for every new row.
		 */
		public ImageAdapter1(Activity context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.galleryitem, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.itemCheckBox);

				if (Common.isTablet) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							250, 250);
					holder.imageview.setLayoutParams(lp);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows get the current position as their view id, so the shared click
			// listeners know which flag to toggle.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			// Flips the flag for this position and forces the box to match it, so the box and the
			// array stay in step.
			holder.checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					if (thumbnailsselection[id]) {
						cb.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
					}
				}
			});
			final ViewHolder holder1 = holder;
			// Tapping the thumbnail toggles the same flag through the holder's checkbox id.
			holder.imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = holder1.checkbox.getId();
					if (thumbnailsselection[id]) {
						holder1.checkbox.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						holder1.checkbox.setChecked(true);
						thumbnailsselection[id] = true;
					}
				}
			});

			// Valid because ValidChasis sets count to the size of Common.Imageurls.
			final String imgurl = Common.Imageurls.get(position);

			try {
				aq = new AQuery(convertView);

				aq.id(holder.imageview).image(imgurl, memCache, fileCache);
				holder.checkbox.setChecked(thumbnailsselection[position]);
				holder.id = position;
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Translation deltas are in pixels as (fromX, toX, fromY, toY); for example (0, 0, 0, 100)
	 * slides a view 100 px down over DURATION ms without keeping the end position.
	 */
	private Animation _setTransTime(int s, int en, int s1, int en1) {
		animation = new TranslateAnimation(s, en, s1, en1);
		animation.setDuration(DURATION);
		animation.setFillAfter(false);
		animation.setAnimationListener(new MyAnimationListener());
		return animation;
	}

	/**
	 * Every mode animation gets its own listener, so this runs several times per switch; it only
	 * sets visibilities from the current isSearch, so repeated runs give the same result.
	 */
	private class MyAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (isSearch) {
				txtchasis_search.setVisibility(View.VISIBLE);
				txtchasis_snap.setVisibility(View.GONE);
			} else {
				txtchasis_snap.setVisibility(View.VISIBLE);
				txtchasis_search.setVisibility(View.GONE);
				sendlay.setVisibility(View.GONE);
				find.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * No pivot is given, so the scale is anchored at the view's top-left corner; for example 1.0
	 * to 1.25 stretches the field to the right.
	 */
	private Animation _setScaleTime(float fromX, float toX, float fromY, float toY) {
		animation = new ScaleAnimation(fromX, toX, fromY, toY);
		animation.setDuration(DURATION);
		animation.setAnimationListener(new MyAnimationListener());
		return animation;

	}

	/**
	 * GetStockImages fills Common.Imageurls on a worker thread; the result goes to a Handler
	 * created on the main thread, so the UI changes run there.
	 */
	private void _GetCount(final String chassisno) {
		_Loading();
		Thread Images_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				GetStockImages getlinks = new GetStockImages();
				getlinks._getData(chassisno);
				// The list counts as usable only if it is non-empty and its first entry is not
				// "~".
				if (Common.Imageurls != null && Common.Imageurls.size() > 0
						&& !Common.Imageurls.get(0).equals("~")) {

					ValidChasis.sendEmptyMessage(0);

				} else {
					inValidChasis.sendEmptyMessage(0);
				}
			}
		});
		Images_thread.start();

	}

	/**
	 * Invoked with a View argument as a click callback; it checks the folder of the chassisno set
	 * by the last TakePhoto or PickPhoto, not the currently typed text.
	 */
	public void _UploadImage(View v) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/.iwheelsDealers/" + chassisno);
		if (txtchasis_snap.getText().toString().equals("")) {
			Common.myToast("Please Enter Chassis Number",
					getApplicationContext(), Toast.LENGTH_SHORT);
		} else if (!dir.exists()) {
			Common.myToast("Select atleast one photo", getApplicationContext(),
					Toast.LENGTH_SHORT);
		} else {

			_Loading();
			_checkinternet();
		}

	}

	public class ImageuploadTask extends AsyncTask<Void, Void, Void> {
		// false once a photo of the folder fails to upload, so the folder is kept for a later start
		boolean sent;

		@Override
		protected Void doInBackground(Void... params) {
			upload();
			return null;
		}

		/**
		 * Each file in each chassis folder is decoded, re-encoded as JPEG at quality 100, turned
		 * into Base64 and posted as "<part after chassis_>-<j+1>"; for example the second file of
		 * chassis_AB12 is sent as "AB12-2".
		 */
		public void upload() {
			try {
				File rootDir = new File(Environment.getExternalStorageDirectory()
						+ "/.iwheelsDealers/");
				String[] dir = rootDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return new File(dir, filename).isDirectory();
					}
				});
				for (int i = 0; i < dir.length; i++) {
					File singleDir = new File(rootDir.getPath() + "/" + dir[i]);
					File[] fileInDir = singleDir.listFiles();
					// Reset for each folder, so one failure keeps only that folder on storage.
					sent = true;
					for (int j = 0; j < fileInDir.length; j++) {

						Bitmap selectedImage = BitmapFactory
								.decodeFile(fileInDir[j].getPath());
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						selectedImage.compress(Bitmap.CompressFormat.JPEG, 100,
								stream);
						byte[] photoBytes = stream.toByteArray();
						String strBase64 = Base64.encodeToString(photoBytes, Base64.DEFAULT);
						// Only the text between the first and second underscore is used, so a
						// chassis typed with an underscore is shortened.
						String[] chasis = dir[i].split("_");
						chasis[1] = chasis[1] + "-" + Integer.toString(j + 1);
						_setdata(strBase64, chasis[1]);
					}
					if (sent) DeleteRecursive(singleDir);
				}
			} catch (Exception e) {
				System.out.print(e);
			}
		}

		/**
		 * Removes spaces from the Base64 text and passes both fields to XMLParser.getXmlFromUrl;
		 * only a thrown exception counts as a failed upload.
		 */
		protected void _setdata(String str64, String chasis) {
			Hashtable<String, String> ht = new Hashtable<String, String>();
			String strURL = "http://carstock.example/inventory/service1.asmx/UploadPhoto";
			String strbase64 = str64.replace(" ", "");
			ht.put("chassisno", chasis);
			ht.put("strPhoto", strbase64);
			try {
				XMLParser parser = new XMLParser();
				parser.getXmlFromUrl(strURL, ht);
				System.out.print(Common.insertsuccessfull);
			} catch (Exception e1) {
				sent = false;
				e1.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Deleting a non-empty child folder fails at first, but the recursion then empties it and
	 * deletes it at its own last step.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles()) {
				child.delete();
				DeleteRecursive(child);
			}

		fileOrDirectory.delete();
	}

	/**
	 * Cancel keeps the existing photos; Overwrite deletes the folder of the typed chassis and
	 * clears isChassisExsist, so the next tap opens the camera or gallery chooser.
	 */
	private void _popupOverrite() {
		alt = new AlertDialog.Builder(this);
		alt.setTitle("Chassis Exsists");
		alt.setIcon(R.drawable.warning);
		alt.setMessage("You had already uploaded the photo for this Chassisno");
		alt.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		alt.setNegativeButton("Overwrite",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File delDir = new File(
								Environment.getExternalStorageDirectory()
										+ "/.iwheelsDealers/" + "chassis_"
										+ txtchasis_snap.getText());
						DeleteRecursive(delDir);
						isChassisExsist = false;
						dialog.cancel();

					}
				});
		alt.show();

	}

	/**
	 * An empty address also fails the pattern, so emptiness is tested first to choose the more
	 * specific message.
	 */
	private void _emailregvalidate(String imgurl) {

		boolean emailno = (!checkEmail(txtmail.getText().toString()));

		if (emailno | (txtmail.getText().length() == 0)) {
			String email = txtmail.getText().toString();
			if (txtmail.getText().length() == 0) {
				Common.myToast("Enter your email address",
						getApplicationContext(), Toast.LENGTH_LONG);
			} else if (!checkEmail(email)) {
				Common.myToast("Enter valid email address",
						getApplicationContext(), Toast.LENGTH_SHORT);
			}
		} else {

			_Loading();
			Common.StackActivity.add("WHEEL SNAP MAIL " + txtmail.getText());

			_sendMaildata(imgurl);

		}

	}

	/**
	 * Chassis, sender and recipient are URL-encoded, but the image list is not; afterwards spaces
	 * become %20 and "thumbnaill" is replaced with "stockimages". The reply is parsed by
	 * MyXMLHandler, then Common.insertsuccessfull is compared with "Successful".
	 */
	public void _sendMaildata(final String imgurl) {
		Thread _maildetails = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;
				try {
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MyXMLHandler mxh = new MyXMLHandler();
					xr.setContentHandler(mxh);
					String strURL = "http://carstock.example/inventory/service1.asmx/SendMailWithCarDetails?Chassisno="
							+ URLEncoder.encode(txtchasis_search.getText().toString(), "UTF-8")
							+ "&ImageURL="
							+ imgurl
							+ "&LoginMailid="
							+ URLEncoder.encode(Common.MYDEALER_EMAIL, "UTF-8")
							+ "&ToMailId="
							+ URLEncoder.encode(txtmail.getText().toString(), "UTF-8") + "&Message=&Subject=";
					strURL = strURL.replace(" ", "%20").replace("thumbnaill",
							"stockimages");
					URL url = new URL(strURL);
					xr.parse(new InputSource(url.openStream()));
					if (Common.insertsuccessfull.equals("Successful")) {
						sendsuccessfull.sendEmptyMessage(0);
					} else {
						sendfail.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					noInternet.sendEmptyMessage(0);
				}
			}

		});
		_maildetails.start();

	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * The reachability check runs off the main thread, and its result is sent to netavailable or
	 * nointernet.
	 */
	private void _checkinternet() {
		Thread Uploadthread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					isInternetAvailable = Common
							.isReachable(getApplicationContext());
					if (isInternetAvailable) {
						netavailable.sendEmptyMessage(0);
					} else {
						nointernet.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					System.out.print(e);

				}
			}
		});
		Uploadthread.start();

	}
	
	/**
	 * Walks the tree depth-first and records every file whose name contains fileName, so the last
	 * match wins; when nothing matches the field keeps its old value, and folders whose listing is
	 * null are skipped.
	 */
	public void walkDirectoryRecursivelySearchingForFile(String fileName,File dir){
		final String pattern = fileName;
		File listFile[] = dir.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					walkDirectoryRecursivelySearchingForFile(fileName,listFile[i]);
				} else {
					if (listFile[i].getName().contains(pattern)) {
						
						fileSearchPathResult = listFile[i].getPath();
					}
				}
			}
		}
	}

}
