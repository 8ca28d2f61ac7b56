/*
 * Builds a share-target picker dialog from flags given to the constructor. showShareDialog turns
 * the enabled flags into ShareItem rows in a fixed order and shows them through ShareAdapter in an
 * AlertDialog. On a tap it passes the chosen item's id to the listener set by setListener. The
 * dialog's row index maps back through the same list, so the reported id stays right whatever
 * subset is shown. Exceptions while building or showing the dialog are caught and printed.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogHelper {
    private boolean showWeChat = false;
    private boolean showMoments = false;
    private boolean showQq = false;
    private boolean showSinaWeibo = false;
    private boolean showSms = false;

    private ShareListener listener;

    /**
     * The parameter order (Sina Weibo, QQ, WeChat, Moments, SMS) differs from the order the rows
     * appear in.
     */
    public ShareDialogHelper(boolean showSinaWeibo, boolean showQq, boolean showWeChat, boolean showMoments,
                             boolean showSms) {
        this.showWeChat = showWeChat;
        this.showQq = showQq;
        this.showSinaWeibo = showSinaWeibo;
        this.showSms = showSms;
        this.showMoments = showMoments;
    }

    public void showShareDialog(Activity activity, ShareListener listener) {
        try {
            final List<ShareItem> items = buildShareItems();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("分享到");
            builder.setAdapter(new ShareAdapter(activity, items), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareItem item = items.get(which);
                    // Reads the listener field set through setListener at tap time; with none set,
                    // the tap only dismisses the dialog.
                    if (ShareDialogHelper.this.listener != null) {
                        ShareDialogHelper.this.listener.onWhichClicked(item.id);
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come in the order WeChat, Moments, QQ, Sina Weibo, SMS, with ids 3, 4, 2, 1, 5 fixed
     * per target rather than per position. Example: with only QQ and SMS enabled the rows are [QQ
     * id 2, SMS id 5], and tapping index 1 reports 5.
     */
    private List<ShareItem> buildShareItems() {
        List<ShareItem> items = new ArrayList<ShareItem>();
        if (showWeChat) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.share_via_wx;
            item.label = "微信";
            item.id =3;
            items.add(item);
        }
        if (showMoments) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.share_pyq_nor;
            item.label = "朋友圈";
            item.id=4;
            items.add(item);
        }
        if (showQq) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.share_via_qq;
            // The showQq flag adds a row labelled "腾讯微博" with the QQ icon and id 2.
            item.label = "腾讯微博";
            item.id=2;
            items.add(item);
        }

        if (showSinaWeibo) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.share_via_weibo;
            item.label = "新浪微博";
            item.id=1;
            items.add(item);
        }
        if(showSms){
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.share_via_sms;
            item.label = "短信";
            // The SMS row reports id 5 to the listener.
            item.id=5;
            items.add(item);
        }
        return items;
    }


    public void setListener(ShareListener listener) {
        this.listener = listener;

    }

    public static interface ShareListener {
        /**
         * @param which if 1 :SinaWeibo;if 2:<br/>
         * QQ;if3:WeChat;if(4)WeChatMoments
         */
        void onWhichClicked(int which);
    }

    /**
     * One dialog row: the icon resource, the shown label and the id passed to the listener.
     */
    public class ShareItem {
        int iconRes;
        String label;
        int id;
    }
    public class ShareAdapter extends BaseAdapter {

        private  LayoutInflater inflater;
        private List<ShareItem> items;

        public ShareAdapter(Activity activity, List<ShareItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // A null list counts as an empty dialog.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ShareItem item = (ShareItem) getItem(position);
            ShareItemHolder holder;
            // A new row keeps its icon and text views in a holder tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_icon_list_item, null);
                holder = new ShareItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.simple_icon);
                holder.text = (TextView) convertView.findViewById(R.id.simple_text);
                convertView.setTag(holder);
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }
            holder.icon.setImageResource(item.iconRes);
            holder.text.setText(item.label);
            return convertView;
        }

        class ShareItemHolder {
            ImageView icon;
            TextView text;

        }
    }

}
