/*
 * Activity that lets the user browse folders and pick one file, returning its absolute path to the
 * caller. open starts it for a result with a start directory and optional name-suffix filters.
 * onCreate builds the adapter and list, then reads those extras; setDirectory refills the adapter
 * through initAdapter and puts the path in the title. Tapping a folder row, the "../" row
 * included, navigates; tapping a file sets RESULT_OK with the path under PARAM_STRING_FILE_PATH
 * and finishes.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

public class FileOpenDlalog extends Activity
implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
    private static final String TAG = "FileOpenDlalog";
    
    /**
     * Application context, used by the adapter for its inflater and its ArrayAdapter base.
     */
    protected Context mContext = null;
    protected ListView mListView = null;
    protected File mDirectory = null;
    protected String[]  mFilter = null;     //nullの場合すべてのファイルを表示する
    protected AdapterEx mAdapter = null;
    
    
    /**
     * Intent extra keys. The first two carry plain strings, while the filter array travels inside
     * a nested Bundle stored under the same "filter" key.
     */
    public static final String PARAM_STRING_DIR_PATH = "dir_path";
    public static final String PARAM_STRING_FILE_PATH = "file_path";
    public static final String PARAM_STRINGARRAY_FILTER = "filter";
    /**
     * Activityを開く
     * @param callActivity
     * @param requestCode
     * @param dirPath
     * @param filter
     */
    public static void open(Activity callActivity,int requestCode,String dirPath,String[] filter)
    {
        // With no caller or no directory, nothing is started and no result arrives.
        if( callActivity != null )
        {
            if( dirPath != null )
            {
                Intent intent = new Intent(callActivity,FileOpenDlalog.class);
                intent.putExtra(PARAM_STRING_DIR_PATH, dirPath);
                // An empty filter array is not sent, so the dialog then shows every file.
                if( filter != null && filter.length > 0 )
                {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray(PARAM_STRINGARRAY_FILTER, filter);
                    intent.putExtra(PARAM_STRINGARRAY_FILTER, bundle);
                }
                //オープン
                callActivity.startActivityForResult(intent,requestCode);
            }
        }
    }
    /**
     * Activity生成イベント
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must be assigned before AdapterEx is created, because the adapter's inflater field reads
        // it during construction.
        mContext = this.getApplicationContext();
        setContentView(R.layout.file_dialog);
        mAdapter = new AdapterEx();
        // The list and adapter must exist before initIntentExtra, because setDirectory there fills
        // the adapter and attaches it to the list.
        initList();
        initIntentExtra();
    }
    /**
     * アクティビティ復帰イベント
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mListView.invalidate();
    }
    
    /**
     * dir_path用のファイルをセットする
     */
    public void setDirectory(File directory)
    {
        // Null and non-directories are ignored, so mDirectory keeps its previous value.
        if( directory != null && directory.isDirectory() )
        {
            mDirectory = directory;
            this.initAdapter();
            setTitle(mDirectory.getAbsolutePath());
        }
    }

    
    /**
     * Intentの拡張データを初期化
     */
    protected void initIntentExtra()
    {
        Intent intent = this.getIntent();
        if( intent != null )
        {
            Bundle bundle = intent.getExtras();
            // Any exception while reading the extras is swallowed, leaving an empty list. For
            // example, getExtras returns null when the intent carries no extras.
            try
            {
                // The filter is read before the directory, so the first listing already applies
                // it.
                if( bundle.containsKey(FileOpenDlalog.PARAM_STRINGARRAY_FILTER) == true )
                {
                    Bundle filterBundle = bundle.getBundle(FileOpenDlalog.PARAM_STRINGARRAY_FILTER);
                    if( filterBundle != null )
                    {
                        mFilter = filterBundle.getStringArray(FileOpenDlalog.PARAM_STRINGARRAY_FILTER);
                    }
                }
                if( bundle.containsKey(FileOpenDlalog.PARAM_STRING_DIR_PATH) == true )
                {
                    String dirPath = bundle.getString(FileOpenDlalog.PARAM_STRING_DIR_PATH);
                    Log.d(TAG,"==initIntentExtra :dir_path="+dirPath );
                    File iniDirecotry = new File(dirPath);
                    // A path that is not an existing directory leaves the list empty and the title
                    // unchanged.
                    if( iniDirecotry.isDirectory() == true )
                    {   
                        this.setDirectory(iniDirecotry);
                    }
                }
            }catch(Exception e){
            }
        }
    }
    

    /**
     * Listobject初期化
     */
    protected void initList() 
    {
        //List取得
        mListView = (ListView)findViewById(R.id.list);
        if( mListView != null )
        {
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
        }
    }
    /**
     * リストアダプタの初期化
     */
    public void initAdapter()
    {
        //----------------------------------------------
        //リストアダプターの初期化
        //----------------------------------------------
        //アダプタの作成
        if( mAdapter != null )
        {
            // Clearing first keeps rows of the previous folder from mixing with the new ones.
            mAdapter.clear();
        }
        
        //----------------------------------------------
        //フォルダ内のファイルを表示
        //----------------------------------------------
        if( mDirectory != null && mDirectory.exists() == true && mDirectory.isDirectory() == true )
        {
            // The "../" row is added first. Its parent may be null at the filesystem root; the row
            // is still shown, and onItemClick ignores it.
            if( mAdapter != null )
            {
                //一つ上のフォルダの表示を表示
                mAdapter.add(new FileInfo(mDirectory.getParentFile(),"../"));
                // listFiles returns null when the folder cannot be read, and then only the "../"
                // row is listed. Entries keep the order the file system returns.
                File[] files = mDirectory.listFiles();
                if( files != null )
                {
        
                for(int nIndex=0;nIndex< files.length;nIndex++)
                {
                    // Hidden entries are never listed.
                    if( files[nIndex].isHidden() == true )
                        continue;
                    if( files[nIndex].isDirectory() == true )
                    {
                        // A trailing slash marks folders in the list.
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
                                // The test passes when the name ends with the filter, compared
                                // case-sensitively, e.g. "map.txt" with ".txt". An empty filter
                                // entry matches every file.
                                if( strFileName.endsWith(mFilter[nFilterIndex]) )
                                {
                                    // The break stops at the first matching suffix, so a file is
                                    // added only once even if several filters match.
                                    mAdapter.add(new FileInfo(files[nIndex],strFileName));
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
                // The adapter is reattached on every refill, and it is the same instance each
                // time.
                mListView.setAdapter(mAdapter);
                mListView.postInvalidate();
            }
        }
    }
    
    /**
     * Item選択時のイベント処理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
        //ListViewアイテムの取得
        FileInfo fileInfo = mAdapter.getItem(position);
        // Covers the "../" row at the filesystem root, whose file is null.
        if( fileInfo == null || fileInfo.file == null)
        {
            return;
        }
        // Entries that are neither folder nor file, or that vanished after listing, fall through
        // with no action.
        if( fileInfo.file.isDirectory() == true )
        {
            //ディレクトリが押下された場合、そのディレクトリに項目を読み替える。
            setDirectory(fileInfo.file);
        }else if( fileInfo.file.isFile() == true )
        {
            //ファイルが押下された場合、そのファイルを示すintentを生成して、戻り値として返す。
            Log.d(TAG,"==onItemClick path:"+fileInfo.file.getAbsolutePath());
            //アクティビティーの処理が終了したら結果を返す
            Intent intent = new Intent();
            intent.putExtra(FileOpenDlalog.PARAM_STRING_FILE_PATH, 
                            fileInfo.file.getAbsolutePath());
            // The caller receives the path in onActivityResult with its request code.
            setResult(RESULT_OK,intent);
            finish();
        }
        
    }
    
    /**
     * Item長押し時のイベント処理
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
    {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * リスト表示用アダプター
     *
     */
    private class AdapterEx extends ArrayAdapter<FileInfo> {
        /**
         * Created when the adapter is constructed, so mContext must already be set.
         */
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
            // New rows are inflated and their child views cached in a ListStorage tag; recycled
            // rows reuse that cache.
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
                // Every shown field is set on each call, because a recycled row still holds
                // whatever it showed before.
                storage.fileNameTextView.setText(fileInfo.name);
                if(fileInfo.file != null && fileInfo.file.isFile() == true )
                {
                    //ファイルサイズの表示
                    double sizeInKbyte = 1.0*fileInfo.file.length();
                    // Size is shown in KB below 1024 KB and in MB otherwise, to one decimal: 1536
                    // bytes gives "1.5Kbyte", and 3145728 bytes is 3072 KB, giving "3.0Mbyte".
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
                    // The time shown is the file's last-modified time, formatted for the device
                    // locale.
                    storage.createTimeTextView.setText( createDate.toLocaleString() );
                }else
                {
                    // Folders and the "../" row get a blank size and time.
                    storage.fileSizeTextView.setText( "" ); 
                    storage.createTimeTextView.setText( "" );
                }
            }
            return convertView;
        }
        
        /**
         * Holds one row's child views, kept as the row's tag.
         */
        public class ListStorage 
        {
            ImageView iconImageView = null;
            TextView fileNameTextView = null;
            TextView fileSizeTextView = null;
            TextView createTimeTextView = null;
        }
    }
    /**
     * リスト項目のファイル情報
     */
    protected class FileInfo
    {
        /**
         * file is null for the "../" row at the filesystem root; name is the text shown in the
         * row.
         */
        public File file = null;
        public String name = null;
        public FileInfo(File file,String name)
        {
            this.file = file;
            this.name = name;
        }
    }
    
}
