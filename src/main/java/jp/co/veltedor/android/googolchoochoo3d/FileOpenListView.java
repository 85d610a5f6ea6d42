/*
 * ListView that shows one folder's contents and lets the user move between folders. It supports
 * optional name-suffix filters, an optional top folder where no "../" row is offered, and per-row
 * delete for files inside the layout document folder. setTopDirectory and setFilter only store
 * values; setDirectory stores the folder and calls initAdapter. initAdapter rebuilds the rows,
 * sorts them newest first in the layout document folder, and records the current document path so
 * getView can mark that file. Hosts read rows with getFileInfo, and a delete asks for
 * confirmation, then rebuilds the list on success.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class FileOpenListView extends ListView
{
    private static final String TAG  ="FileOpenListView"; 
    //--------------------------------------
    //メンバ変数
    //--------------------------------------
    protected Context mContext = null;
    /**
     * Folder currently listed; it changes only through setDirectory.
     */
    protected File mDirectory = null;
    /**
     * When set, the "../" row is left out while mDirectory has the same absolute path, so that row
     * never leads above this folder.
     */
    protected File mTopDirectory = null;
    protected String[]  mFilter = null;     //nullの場合すべてのファイルを表示する
    protected AdapterEx mAdapter = null;
    /**
     * Path of the currently open document, refreshed on each initAdapter; getView compares file
     * paths with it to show the mark.
     */
    protected String mDocumentFilePath = null;
    //--------------------------------------
    //コンストラクタ
    //--------------------------------------
    public FileOpenListView(Context context)
    {
        super(context);
        init(context);
    }
    public FileOpenListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public FileOpenListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context)
    {
        mContext = context;
        // The adapter exists from construction but is attached to the list only in initAdapter.
        mAdapter = new AdapterEx();
    }
    //--------------------------------------
    //パブリックメソッド
    //--------------------------------------
    public void setTopDirectory(File topDir)
    {
        // Rejects null and non-directories, keeping the previous value.
        if( topDir != null && topDir.isDirectory() == true )
        {
            mTopDirectory = topDir;
        }
    }
    
    /**
     * dir_path用のファイルをセットする
     */
    public void setDirectory(File directory)
    {
        // Rejects null and non-directories; otherwise the rows are rebuilt at once.
        if( directory != null && directory.isDirectory() == true )
        {
            mDirectory = directory;
            this.initAdapter();
        }
    }
    
    /**
     * ディレクトリーを取得
     * @return
     */
    public File getDirectory()
    {
        return mDirectory;
    }
    
    /**
     * 表示フィルター設定
     * @param filter
     */
    public void setFilter(String[] filter)
    {
        // Only stores the filter; the rows change on the next setDirectory or initAdapter. null
        // shows all files, and matching is a case-sensitive suffix test.
        mFilter = filter;
    }
    
    /**
     * 位置に対応したファイル情報の取得
     * @param nIndex
     * @return
     */
    public FileInfo getFileInfo(int nIndex)
    {
        FileInfo fileInfo = null;
        if( mAdapter != null )
        {
            // The index must be within the adapter's count, since ArrayAdapter.getItem throws for
            // positions outside it.
            fileInfo = mAdapter.getItem(nIndex);
        }
        return fileInfo;
    }
    
    //--------------------------------
    //protectメソッド
    //--------------------------------
    /**
     * ファイル削除処理
     * @param _file
     */
    protected void deleteFile(final File _file)
    {

        //レイアウトドキュメントディレクトリ内のファイルのみ削除可能
        String baseDirPath = LayoutListActivity.getLayoutDocumentDirPath(mContext);
        // The path test is a substring check: the file's absolute path must contain the layout
        // document folder path somewhere. A file that no longer exists is skipped with no dialog.
        if( _file.getAbsolutePath().indexOf(baseDirPath) != -1 
        &&  _file.exists() == true )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // ダイアログの設定
            builder.setMessage(mContext.getString(R.string.confirm_delete_file));    //メッセージ
            // Not cancelable, so the user must press one of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getString(R.string.label_ok),  //Okボタン
                    new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int btn) 
                        {
                            // The list is rebuilt only if delete reports success; a failed delete
                            // leaves the rows as they were.
                            if( true == _file.delete() )
                            {
                                initAdapter();
                            }
                        };
                    });
            //キャンセルボタンの追加
            builder.setNegativeButton(mContext.getString(R.string.label_cancel), null);
            // ダイアログの作成
            AlertDialog alertDialog = builder.create();

            // ダイアログの表示
            alertDialog.show();
        }
    }
    /**
     * リストアダプタの初期化
     */
    public void initAdapter()
    {
        // Read on each rebuild so the mark follows the document that is open now.
        mDocumentFilePath = ChooChooIF.GetDocumentFilePath();
        if( mAdapter == null )
        {
            mAdapter = new AdapterEx();
        }
        //アダプタの作成
        if( mAdapter != null )
        {
            mAdapter.clear();
        }
        
        //----------------------------------------------
        //フォルダ内のファイルを表示
        //----------------------------------------------
        if( mDirectory != null 
        &&  mDirectory.exists() == true 
        &&  mDirectory.isDirectory() == true 
        &&  mAdapter != null )
        {
            //一つ上のフォルダの表示を表示
            if( mTopDirectory == null 
            ||  mTopDirectory.getAbsolutePath().equals(mDirectory.getAbsolutePath()) == false )
            {
                // Example: with top /a and current /a the "../" row is left out; in /a/b it is
                // shown and leads back to /a.
                mAdapter.add(new FileInfo(mDirectory.getParentFile(),"../"));
            }
            // Null means the folder could not be read; then only the "../" row, if any, is listed.
            File[] files = this.mDirectory.listFiles();
            if( files != null )
            {
    
                for(int nIndex=0;nIndex< files.length;nIndex++)
                {
                    if( files[nIndex].isHidden() == true )
                        continue;
                    if( files[nIndex].isDirectory() == true )
                    {
                        String strDirName = files[nIndex].getName()+"/";
                        mAdapter.add(new FileInfo(files[nIndex],strDirName));
                    }else if( files[nIndex].isFile() == true )
                    {
                        //ファイルの場合、フィルター指定がある場合一致しないものは追加しない。
                        String strFileName = files[nIndex].getName();
                        if( mFilter != null )
                        {
                            //----------------------------------------------
                            //フィルター一致ファイル以外は表示しない
                            //----------------------------------------------
                            for(int nFilterIndex=0;nFilterIndex<mFilter.length;nFilterIndex++)
                            {
                                if( strFileName.endsWith(mFilter[nFilterIndex]) )
                                {
                                    mAdapter.add(new FileInfo(files[nIndex],strFileName));
                                    // The first matching suffix adds the file once.
                                    break;
                                }
                            }
                        }else
                        {
                            //----------------------------------------------
                            //すべて表示
                            //----------------------------------------------
                            mAdapter.add(new FileInfo(files[nIndex],strFileName));
                            
                        }
                    }else
                    {
                        //フォルダ、ファイル以外のものは表示しない
                    }
                }
            }
            //結果の表示(レイアウトドキュメントディレクトリは更新日時の新しい順)
            String baseDirPath = LayoutListActivity.getLayoutDocumentDirPath(getContext());
            // Exact path equality, unlike the substring test used for deleting, so only the
            // document folder itself is sorted. The sort covers every row, including "../" and
            // subfolders.
            if( this.mDirectory.getAbsolutePath().equals(baseDirPath) )
            {
                mAdapter.sort(new FileComparator());
            }
            this.setAdapter(mAdapter);
            this.postInvalidate();
        }
        // Runs even when the folder is invalid, so a list already showing this adapter redraws
        // empty.
        mAdapter.notifyDataSetChanged();
    }
    
    //--------------------------------------
    //内部クラス
    //--------------------------------------
    /**
     * ファイル比較クラス(更新日時の降順)
     *
     */
    public class FileComparator implements Comparator<FileInfo >
    {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) 
        {
            long nResult = 0;
            // The difference is taken on long millisecond times. A positive difference means lhs
            // is newer and returns -1, so it sorts first: 2000 against 1000 gives -1, and 1000
            // against 2000 gives 1.
            nResult = lhs.file.lastModified() - rhs.file.lastModified();
            if( nResult < 0 )
            {
                return 1;
            }else if( nResult > 0 )
            {
                return -1;
            }
            return 0;
        }
    
    }
    
    /**
     * リスト表示用アダプター
     *
     */
    private class AdapterEx extends ArrayAdapter<FileInfo> {
        private final LayoutInflater mInflater = 
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //--------------------------------
        //コンストラクタ
        //--------------------------------
        public AdapterEx() 
        {
            super(mContext, 0);
        }

        //--------------------------------
        //public メソッド
        //--------------------------------
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) 
        {
            ListStorage storage;
            // New rows are inflated and their child views cached, including the delete button; the
            // null checks below allow a row layout without that button.
            if (convertView == null) 
            {
                //--------------------------------
                //convertViewがない場合はレイアウトの初期化(一度だけ作成
                //--------------------------------
                convertView = mInflater.inflate(R.layout.file_dialog_row, parent, false);
                storage = new ListStorage();

                storage.iconImageView = (ImageView) convertView.findViewById(R.id.checkmark_image);
                storage.fileNameTextView = (TextView) convertView.findViewById(R.id.file_name);
                storage.fileSizeTextView = (TextView) convertView.findViewById(R.id.file_size);
                storage.createTimeTextView = (TextView) convertView.findViewById(R.id.create_time);
                storage.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
                convertView.setTag(storage);
            } 
            else 
            {
                // convertViewがある場合は使いまわし
                storage = (ListStorage) convertView.getTag();
            }

            FileInfo fileInfo = getItem(position);
            //--------------------------------------
            //ファイル情報を追加
            //--------------------------------------
            if( fileInfo != null )
            {
                storage.fileNameTextView.setText(fileInfo.name);
                if( storage.deleteButton != null )
                {
                    // Shown again below only for a deletable file, so a recycled row drops it.
                    storage.deleteButton.setVisibility(View.GONE);
                }
                if(fileInfo.file != null && fileInfo.file.isFile() == true )
                {
                    //ファイルサイズの表示
                    double sizeInKbyte = 1.0*fileInfo.file.length();
                    sizeInKbyte = sizeInKbyte / 1024.0;
                    
                    String strFileSize = "";
                    if( sizeInKbyte < 1024.0 )
                    {
                        strFileSize = String.format("%.1fKbyte",sizeInKbyte);
                    }else
                    {
                        double sizeInMbyte = sizeInKbyte / 1024.0;
                        strFileSize = String.format("%.1fMbyte",sizeInMbyte);
                    }
                    //作成日時の取得
                    Date createDate = new Date(fileInfo.file.lastModified());
                    
                    storage.fileSizeTextView.setText( strFileSize ); 
                    storage.createTimeTextView.setText( createDate.toLocaleString() );
                    //現在のドキュメントファイルは印を表示
                    if( fileInfo.file.getAbsolutePath().equals(mDocumentFilePath) )
                    {
                        // Only the file whose absolute path equals the recorded document path gets
                        // a visible mark. Every other file's icon is hidden, because recycled rows
                        // keep their old visibility.
                        storage.iconImageView.setVisibility(View.VISIBLE);
                    }else
                    {
                        storage.iconImageView.setVisibility(View.INVISIBLE);
                    }
                    if( storage.deleteButton != null )
                    {
                        //layoutディレクトリのファイルのみ削除可能
                        String baseDirPath = 
                            LayoutListActivity.getLayoutDocumentDirPath(getContext());
                        // This is the same substring test as in deleteFile, so a visible button
                        // opens the confirmation dialog as long as the file still exists.
                        if( fileInfo.file.getAbsolutePath().indexOf(baseDirPath) != -1 )
                        {
                            //フォルダ内のファイルのみ削除可能
                            storage.deleteButton.setVisibility(View.VISIBLE);
                            // Captured as final so the listener deletes the file this row showed
                            // when bound; rebinding the row replaces the listener.
                            final File _file = fileInfo.file;
                            storage.deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteFile(_file);
                                }
                            });
                        }
                    }
                }else
                {
                    storage.fileSizeTextView.setText( "" ); 
                    storage.createTimeTextView.setText( "" );
                    // Folders and the "../" row never show the mark.
                    storage.iconImageView.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
        
        public class ListStorage 
        {
            ImageView iconImageView = null;
            TextView fileNameTextView = null;
            TextView fileSizeTextView = null;
            TextView createTimeTextView = null;
            /**
             * Stays null when the row layout has no delete button.
             */
            Button  deleteButton = null;
        }
    }
    /**
     * リスト項目のファイル情報
     */
    protected class FileInfo
    {
        public File file = null;
        public String name = null;
        public FileInfo(File file,String name)
        {
            this.file = file;
            this.name = name;
        }
    }
}
