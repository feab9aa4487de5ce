/*
 * Shows one product that arrives in the launching intent as a serialized "product" extra: its
 * title, photo, name, HTML description and a table of attachment rows. onCreate checks whether the
 * photo file is already present. If it is not, onCreate hides the scroll view, shows a loading
 * dialog and runs LoadingShowTask, whose onPostExecute builds the view on the UI thread and then
 * dismisses the dialog. If it is, generateView runs at once. Tapping an attachment row hands a
 * Presentation to LoadingPdfShowTask, and the loadingDialog field is shared between these paths.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class ProductDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProductDetailActivity";

	private Product product = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// -1 is passed where other screens pass a title string resource, so the generic title set
		// below is used and is replaced by the product name when a product is present.
		super.initialize(savedInstanceState, R.layout.product_detail, -1);
		
		product = (Product)this.thisIntent.getSerializableExtra("product");

		titleView.setText(I18nUtil.getStr(this, R.string.txt_Product));
		
		if (product != null) {
			titleView.setText(product.getName());
			
			if(!DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, product.getPhoto())) {
				// The scroll view is made visible again only at the end of generateView, so the
				// screen stays blank until the photo step finishes.
				findViewById(R.id.productDetailSV).setVisibility(View.GONE);
				
				// download the product photo
				loadingDialog = getNewLoadingDialog();
				loadingDialog.show();
				new LoadingShowTask().execute(1);
			} else {
				String logo = product.getPhoto();
				// The literal string "null" is treated like a missing photo, so the image view is
				// hidden rather than left empty.
				if (logo == null || logo.equals("null")) {
					findViewById(R.id.productDetailIV).setVisibility(View.GONE);
				}
				
				generateView();
			}
			
			Configuration.logAction("product view", "" + product.getId(), product.getName(), getDeviceInfo());
		}
	}
	
	private void generateView() {
		if (product != null) {
			ImageView ivPhoto = (ImageView)findViewById(R.id.productDetailIV);

			try {
				// Failures in resolving or decoding the photo are swallowed, so the rest of the
				// details still render without an image.
				String filePath = DataLoader.sgetImagePathProduct(product.getPhoto(), product.getId());
				setImageBitmapFromSDCard(ivPhoto, filePath);
			} catch (Exception e) {

			}

			TextView name = (TextView)findViewById(R.id.productDetailNameTV);
			name.setText(StringUtil.myTrim(product.getName()));
			
			WebView webViewIn = (WebView)findViewById(R.id.productDetailDescWV);
			loadWebViewContent(webViewIn, product.getDescription());

			final List<Attachment> list = Configuration.loadAttachmentsForProduct(product.getAttachmentlistId());
			// The header row with the materials title is added only when at least one attachment
			// exists.
			if (list.size() > 0) {
				TableLayout table = (TableLayout)findViewById(R.id.productDetailTL);

				final TableRow rowSlideTitle = new TableRow(ProductDetailActivity.this);

				TextView titleTv = new TextView(ProductDetailActivity.this);
				// A weight of 1 makes the title cell stretch across the whole row.
				TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		        fullWidth.setMargins(0, 0, 0, 0);
		        titleTv.setLayoutParams(fullWidth);
		        titleTv.setPadding(0, 10, 0, 10);
		        titleTv.setTextColor(Color.BLACK);
		        titleTv.setText(I18nUtil.getStr(this, R.string.txt_ProductMaterials));
		        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		        titleTv.setTextSize(15);
		        
		        titleTv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				
		        rowSlideTitle.addView(titleTv);
		        table.addView(rowSlideTitle);

				for (int j=0;j< list.size();j++) {
					final Attachment slide = list.get(j);
					 
					TableRow row = new TableRow(ProductDetailActivity.this);
					 
					LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					// Each attachment line is inflated fresh and appended to the table, and its
					// click handler captures its own slide through the final local.
					View v = vi.inflate(R.layout.product_detail_slide_line, null);
					View insert_point = findViewById(R.id.productDetailTL);

					TextView tvContentIn = (TextView)v.findViewById(R.id.productDetailSlideContentTV);
					tvContentIn.setText(slide.getFileName());
					
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An attachment whose list id is below 1 (0 or negative) has no stored
							// file, so a tip toast is shown and no download starts.
							if (slide.getAttachmentlistId() < 1) {
								Toast toast = Toast.makeText(ProductDetailActivity.this, I18nUtil.getStr(ProductDetailActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG);
								toast.show();
							} else {
								loadingDialog = getNewLoadingDialog();
								loadingDialog.show();
								
								// The Presentation only carries data to LoadingPdfShowTask: its id
								// and list id are zeroed, and only the subject and attachment id
								// come from the slide.
								Presentation presentation = new Presentation();
								presentation.setId(0);
								presentation.setSubject(slide.getFileName());
								presentation.setAttachmentlistId(0);
								presentation.setAttachmentId(slide.getId());

								Configuration.logAction("product slide download", "" + slide.getAttachmentlistId(), slide.getFileName(), getDeviceInfo());
								
								new LoadingPdfShowTask().execute(presentation);
							}
						}
					});
					
					((ViewGroup)insert_point).addView(v);
					
					table.addView(row);
				}
			}

			findViewById(R.id.productDetailSV).setVisibility(View.VISIBLE);
		}
	}
	
	private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Called for its side effect off the UI thread; the returned path is discarded,
				// and generateView resolves it again after this finishes.
				DataLoader.sgetImagePathProduct(product.getPhoto(), product.getId());
			} catch (Exception e) {

			}	
			// The passed integer is echoed back unchanged, and onPostExecute ignores it.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {	
			// This runs on the UI thread, so building views here is allowed, and the dialog is
			// dismissed only after the view is built.
			generateView();
			loadingDialog.dismiss();
		}
	}
}
