/*
 * Backs the document RecyclerView with a list of DocumentInfo. Callers fill it with add or addAll
 * and empty it with clear, and none of these notify the view, so the caller refreshes it. Each row
 * is a ClassViewHolder that shows the title, an icon chosen by the upper-cased typeId, and either
 * a downloaded label or a download button. checkIfExitsFile, the download handler and
 * openFileOffline each rebuild the same storage path, so all three must build the name the same
 * way. A scroll listener added in the constructor triggers load-more once near the end of the
 * list, then waits for setLoaded.
 */
package com.elvalin.elearning.search.document.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.library.customview.CustomWebViewActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.pdfviewer.PDFViewerActivity;
import com.elvalin.elearning.common.library.customview.TextHtmlActivity;
import com.elvalin.elearning.common.library.customview.VideoViewActivity;
import com.elvalin.elearning.common.library.customview.ViewImageActivity;
import com.elvalin.elearning.common.object.DocumentInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.DownloadFile;
import com.elvalin.elearning.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of DocumentInfo. Tapping a row opens the local copy when it was downloaded, otherwise it
 * opens the file online by type. The download icon saves the file to the folder that the offline
 * check looks for.
 */
public class ListDocumentAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both are refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true when load-more fires and cleared only by setLoaded. While it is true, no further
     * load-more fires.
     */
    private boolean loading;
    /**
     * How close the last visible row may come to the end before load-more fires.
     */
    private int visibleThreshold = 2;
    private List<DocumentInfo> items;
    private String title = "";

    private Activity mActivity;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The RecyclerView must already have its layout manager. If that manager is not a
     * LinearLayoutManager, no scroll listener is added and load-more never fires.
     */
    public ListDocumentAdapter(Activity activity, RecyclerView recyclerView, String title) {

        mActivity = activity;
        items = new ArrayList<>();
        this.title = title;

        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Needs at least 11 rows and the last visible row within visibleThreshold of
                    // the end. With 20 rows, position 18 triggers it because 20 <= 18 + 2, and
                    // position 17 does not. loading is set even when no listener is registered.
                    if (!loading && totalItemCount >= 11 && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }

    }

    public void add(DocumentInfo object) {
        if(object != null) {
            items.add(object);
        }
    }

    public void addAll(List<DocumentInfo> objects) {
        if(objects != null) {
            items.addAll(objects);
        }
    }
    public void clear(){
        // An empty list is left as it is, and the view is not notified in either case.
        if(items != null && items.size()>0) {
            items.clear();
        }
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tailieu, parent, false);
        return new ClassViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocumentInfo item = items.get(position);
        ((ClassViewHolder) holder).bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only recycled for the same position.
        // onCreateViewHolder ignores the type and inflates the same row layout for all of them.
        return position;
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        private ImageView imvExtension;
        private ImageView imvDownload;
        private TextView tvName;
        private TextView tvDatai;
        /**
         * Replaced by each bind. The click handlers read it when tapped, so they act on the item
         * the row shows at that moment.
         */
        private DocumentInfo data;

        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            imvExtension = (ImageView) this.view.findViewById(R.id.imvExtension);
            imvDownload = (ImageView) this.view.findViewById(R.id.imvDownload);
            tvName = (TextView) this.view.findViewById(R.id.tvName);
            tvDatai = (TextView) this.view.findViewById(R.id.tvDatai);

            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check runs on each tap, so a download that finished after binding is
                    // picked up without rebinding.
                    boolean isExitsFile = checkIfExitsFile(data);
                    if(isExitsFile){
                        openFileOffline(data);
                    }else{
                        openFileOnline(data);
                    }
                }
            });

            imvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is saved as title plus the extension taken from fileId, under
                    // "TaiLieu/" plus the document id. For example, title "Guide" with fileId
                    // extension ".pdf" gives TaiLieu/<id>/Guide.pdf. Once that file has content,
                    // the row is treated as already downloaded.
                    String url = ServerPath.SERVER_VIEW_FILE + data.getFileId();
                    String fileName = data.getTitle() + Utils.getFileExt(data.getFileId());
                    DownloadFile downloadFile = new DownloadFile(url, fileName,"TaiLieu/" + data.getId(),mActivity, true);
                    downloadFile.onDownloadFile();
                }
            });
        }

        public void bind(DocumentInfo object) {
            this.data = object;
            tvName.setText(data.getTitle());

            // A saved copy shows the downloaded label and hides the button. Otherwise the button
            // shows only when isDownload is the string "true".
            if(checkIfExitsFile(data)){
                tvDatai.setVisibility(View.VISIBLE);
                imvDownload.setVisibility(View.GONE);
            } else {
                tvDatai.setVisibility(View.GONE);
                if (data.getIsDownload() != null && data.getIsDownload().equals("true")){
                    imvDownload.setVisibility(View.VISIBLE);
                } else {
                    imvDownload.setVisibility(View.GONE);
                }
            }

            // typeId is upper-cased before each comparison, so its case does not matter. A null or
            // unmatched type leaves whatever image the layout or an earlier bind set.
            imvExtension.setVisibility(View.VISIBLE);
            if (data.getTypeId() != null && data.getTypeId().toUpperCase().equals(Constants.document_document)) {
                imvExtension.setImageResource(R.drawable.type_pdf);

            }else if (data.getTypeId() != null && data.getTypeId().toUpperCase().equals(Constants.document_image)) {
                imvExtension.setImageResource(R.drawable.ic_image);

            }else if (data.getTypeId() != null && data.getTypeId().toUpperCase().equals(Constants.document_scorm)) {
                imvExtension.setImageResource(R.drawable.type_scorm);

            }else if (data.getTypeId() != null && data.getTypeId().toUpperCase().equals(Constants.document_textHtml)) {
                imvExtension.setImageResource(R.drawable.type_document);

            }else if (data.getTypeId() != null && data.getTypeId().toUpperCase().equals(Constants.document_video)) {
                imvExtension.setImageResource(R.drawable.type_mp4);

            }else if (data.getTypeId() != null && data.getTypeId().toUpperCase().equals(Constants.document_zip)) {
                imvExtension.setImageResource(R.drawable.type_rar);

            }

        }

        /**
         * Tests the file TaiLieu/<id>/<title><extension> under external storage, the name the
         * download saves it as. The download creates it empty first, and a failed one leaves it so.
         */
        public boolean checkIfExitsFile(DocumentInfo documentInfo){
            // check if the downloaded file of this document exists and has content
            String fileName = documentInfo.getTitle() + Utils.getFileExt(documentInfo.getFileId());
            // A file that does not exist reports length 0 here, so a missing file and an empty one
            // are both treated as not downloaded.
            File fileApp = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/TaiLieu/" + documentInfo.getId());
            File file = new File(fileApp, fileName);
            if (file.length() > 0) {
                return true;

            } else {
                return false;
            }
        }

        // Open files
        private void openFileOnline(DocumentInfo documentInfo){
            // Documents go through DownloadFile with the same URL, name and folder as the download
            // button, but onOpenFileInClass is called instead.
            if (documentInfo.getTypeId() != null && documentInfo.getTypeId().toUpperCase().equals(Constants.document_document)) {
                String fileName = documentInfo.getTitle() + Utils.getFileExt(documentInfo.getFileId());
                DownloadFile downloadFile = new DownloadFile(ServerPath.SERVER_VIEW_FILE + documentInfo.getFileId(), fileName,"TaiLieu/" + documentInfo.getId(), mActivity, true);
                downloadFile.onOpenFileInClass();

            }else if (documentInfo.getTypeId() != null && documentInfo.getTypeId().toUpperCase().equals(Constants.document_image)) {
                // Images open in ViewImageActivity from the server URL, with isViewOnline set to
                // "1".
                String url = ServerPath.SERVER_VIEW_FILE + documentInfo.getFileId();

                Intent intent = new Intent(mActivity, ViewImageActivity.class);
                Bundle extras = new Bundle();
                extras.putString("strUrl", url);
                extras.putString("isViewOnline", "1");
                intent.putExtras(extras);

                mActivity.startActivity(intent);

            }else if (documentInfo.getTypeId() != null && documentInfo.getTypeId().toUpperCase().equals(Constants.document_scorm)) {
                String url = ServerPath.SERVER_VIEW_FILE + documentInfo.getFileId();

                // open file
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("strUrl", url);
                intent.putExtras(extras);
                mActivity.startActivity(intent);

            }else if (documentInfo.getTypeId() != null && documentInfo.getTypeId().toUpperCase().equals(Constants.document_textHtml)) {
                // mo file htm
                Intent intent = new Intent(mActivity, TextHtmlActivity.class);
                // HTML text needs no file. The document's contents field and its title are passed
                // directly as extras.
                Bundle extras = new Bundle();
                extras.putString("contentDetail", documentInfo.getContents());
                extras.putString("contentTitle", documentInfo.getTitle());
                intent.putExtras(extras);
                mActivity.startActivity(intent);

            }else if (documentInfo.getTypeId() != null && documentInfo.getTypeId().toUpperCase().equals(Constants.document_video)) {
                String url = ServerPath.SERVER_VIEW_FILE + documentInfo.getFileId();

                // Videos stream in VideoViewActivity from the server URL, with the title passed
                // alongside.
                Intent intent = new Intent(mActivity, VideoViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("title", documentInfo.getTitle());
                extras.putString("strURLVideo", url); //for resource online
                intent.putExtras(extras);
                mActivity.startActivity(intent);


            }else if (documentInfo.getTypeId() != null && documentInfo.getTypeId().toUpperCase().equals(Constants.document_zip)) {
                // Zip files open in the web view through the Google Docs embedded viewer. The
                // server URL is appended as its url parameter without encoding.
                String url = "http://docs.google.com/gview?embedded=true&url=" + ServerPath.SERVER_VIEW_FILE + documentInfo.getFileId();

                // open file
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("strUrl", url);
                intent.putExtras(extras);
                mActivity.startActivity(intent);

            } else {
                // Any other type, including a null one, loads the raw file URL in the web view, as
                // SCORM does.
                String url = ServerPath.SERVER_VIEW_FILE + documentInfo.getFileId();

                // open file
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("strUrl", url);
                intent.putExtras(extras);
                mActivity.startActivity(intent);
            }
        }

        private void openFileOffline(DocumentInfo documentInfo){
            // Only a ".pdf" extension goes to PDFViewerActivity. The path is built the same way as
            // the download name, title plus extension inside TaiLieu/<id>.
            if(Utils.getFileExt(documentInfo.getFileId()).equals(".pdf")){
                // open pdf file
                Intent intent = new Intent(mActivity, PDFViewerActivity.class);
                intent.putExtra("fileName", documentInfo.getTitle() + Utils.getFileExt(documentInfo.getFileId()));
                // The folder comes from the row's data id and the name from documentInfo. The
                // click handler passes data itself, so both come from the same item.
                intent.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/TaiLieu/" + data.getId() + "/" + documentInfo.getTitle() + Utils.getFileExt(documentInfo.getFileId()));
                Log.d("filePath", Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/TaiLieu/" + data.getId() + "/" + documentInfo.getTitle() + Utils.getFileExt(documentInfo.getFileId()));

                mActivity.startActivity(intent);

            } else {
                // Non-PDF files are handed to whatever installed app handles their MIME type.
                File fileApp = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/TaiLieu/" + data.getId() + "/" + documentInfo.getTitle() + Utils.getFileExt(documentInfo.getFileId()) );
                MimeTypeMap map = MimeTypeMap.getSingleton();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getFileExt returns the extension with its dot, and substring(1) drops the dot
                // before the MIME lookup, so ".docx" becomes "docx".
                String ext = Utils.getFileExt(fileApp.getName());
                String type = map.getMimeTypeFromExtension(ext.substring(1));

                // FileProvider turns the file into a content URI under this authority, which must
                // match a provider configured for the app. The read and write flags let the
                // receiving app open that URI.
                Uri uri = FileProvider.getUriForFile(mActivity, "com.elvalin.elearning.provider", fileApp);
                intent.setDataAndType(uri, type);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no installed app can handle the type, a long toast is shown instead of the
                // activity-not-found exception propagating.
                try {
                    mActivity.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, "Không có ứng dụng hỗ trợ mở file.", Toast.LENGTH_LONG).show();
                }


            }
        }
    }

    /**
     * The scroll listener calls onLoadMore, and it is not called again until setLoaded clears the
     * loading flag.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
