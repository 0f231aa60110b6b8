/*
 * Lists publishers as rows, each with a logo and an on/off switch. Tapping a row opens
 * FilterArticleActivity for that publisher. Flipping the switch sets the publisher's selected
 * flag, reports it to analytics and as a OneSignal tag, and sends the ids of all selected
 * publishers in the list to the server through updateSelectedPublishers. Each holder finds its
 * current publisher through the switch's tag, which setData resets on every bind, so handlers on a
 * recycled row act on the item it now shows. The callback from setCallback gets 3 when a switch
 * flips and 1 when the save request is answered.
 */
package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solletor.newsmix.R;
import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PublishersAdapter extends RecyclerView.Adapter<PublishersAdapter.PublisherViewHolder> {

    /**
     * Held as given, not copied: switch changes write selected flags into these objects, and
     * updateSelectedPublishers reads them back from here.
     */
    private List<PublisherModal.Publisher> publisherList;

    /**
     * May stay null, and the switch handler checks for that before calling it. Its first argument
     * tells which event happened.
     */
    private Callback<Integer, Object> callback;

    private Context context;

    public PublishersAdapter(Context context, List<PublisherModal.Publisher> publisherList){

        this.context = context;
        this.publisherList = publisherList;

    }

    public class PublisherViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.pub_selected) Switch selectPub;
        @BindView(R.id.pub_icon) ImageView pubIcon;

        public PublisherViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.root)
        void pubClick(View view){
            // Stores pub_clicked as true in preferences and clears any animation on the icon
            // before leaving for the filter screen.
            TelenorPrefrences.create(context).saveAttribute("pub_clicked",true);
            pubIcon.clearAnimation();

            // The publisher is read from the switch's tag, which setData sets, so no adapter
            // position is needed.
            PublisherModal.Publisher publisher = (PublisherModal.Publisher) selectPub.getTag();

            Intent intent = new Intent(context,FilterArticleActivity.class);

            String title = publisher.getTitle();
            intent.putExtra("title",title);
            intent.putExtra("pubId",publisher.getPubId());
            // The publisher's image URL travels under the key link.
            intent.putExtra("link",publisher.getImage());

            AnalyticsManager.getInstance(context).track("PublisherClicked","PublishersMenu",title,null);

            context.startActivity(intent);
        }

        /**
         * Loads the logo with a placeholder and an error image and caches it on disk. It then tags
         * the switch with this item and restores the checked state from the item before attaching
         * a new listener.
         */
        public void setData(final PublisherModal.Publisher item, boolean isFirst){

            Glide.with(context).load(item.getImage()).placeholder(R.drawable.ic_placeholder_default).animate(R.anim.fade_in)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int height = resource.getIntrinsicHeight();
                            int width = resource.getIntrinsicWidth();

                            // The logo keeps its aspect ratio at the layout height. With a height
                            // of 48 and a 96 high by 192 wide image, scale is 0.5 and the width
                            // becomes 96. Returning false leaves Glide to set the image as usual.
                            float scale = pubIcon.getLayoutParams().height/(float)height;

                            pubIcon.getLayoutParams().width = (int)(scale*width);

                            return false;
                        }

                    }).error(R.drawable.ic_placeholder_loadingerror).diskCacheStrategy(DiskCacheStrategy.ALL).into(pubIcon);

            selectPub.setTag(item);
            // The previous item's listener is dropped first, so setting the state does not run it.
            selectPub.setOnCheckedChangeListener(null);
            selectPub.setChecked(item.isSelected());

            selectPub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Code 3 tells the listener that a selection changed; the second argument is 0
                    // in this call.
                    if(callback != null)
                        callback.call(3,0);

                    PublisherModal.Publisher publisher = (PublisherModal.Publisher) selectPub.getTag();
                    publisher.setSelected(selectPub.isChecked());

                    // The last value is 1 for a selection and -1 for a deselection.
                    AnalyticsManager.getInstance(context).track("PublisherSelection",publisher.getTitle(),null,selectPub.isChecked() ? 1 : -1);

                    // Sends the whole current selection, not just this change. Offline, the local
                    // flag stays changed, since the result here is not checked.
                    updateSelectedPublishers();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The tag key is the lower-cased title and the value is the new flag. Any
                        // exception while building or sending the tag is swallowed, so the handler
                        // ends normally.
                        jsonObject.put(publisher.getTitle().toLowerCase(),publisher.isSelected());
                        OneSignal.sendTags(jsonObject);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        }
    }

    @Override
    public PublisherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PublisherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.publisher_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PublisherViewHolder holder, int position) {
        holder.setData(publisherList.get(position), position == 0 ? true : false);
    }

    @Override
    public int getItemCount() {
        return publisherList.size();
    }

    public void setCallback(Callback<Integer, Object> callback){
        this.callback = callback;
    }

    // Update SelectedPublishers.
    private boolean updateSelectedPublishers(){
        // Offline, only a toast is shown and false is returned; nothing is sent.
        if(!Utils.isConnectingToInternet(context)){
            DialogUtils.showToast(context,context.getResources().getString(R.string.no_internet_connection),Toast.LENGTH_SHORT);
            return false;
        }

        ArrayList<String> pubIdList = new ArrayList<>();

        // Collects the id of every selected publisher as a string. With ids 4 and 9 selected, the
        // payload becomes ["4","9"]; with none selected, it is [].
        for(PublisherModal.Publisher publisher : publisherList){
            if(publisher.isSelected())
                pubIdList.add(String.valueOf(publisher.getPubId()));
        }

        Type type = new TypeToken<List<String>>(){}.getType();

        String payload = new Gson().toJsonTree(pubIdList,type).getAsJsonArray().toString();

         ApiClient.getClient().create(ApiInterface.class)
                 .savePublishers(TelenorPrefrences.create(context).getStringAttribute("user_id"), payload).enqueue(new retrofit2.Callback<GeneralResponseModal>() {
             @Override
             public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                 // Reports code 1 for any server response, successful or not, since the body is
                 // not checked.
                 callback.call(1, null);
             }

             @Override
             public void onFailure(Call<GeneralResponseModal> call, Throwable t) {

                 DialogUtils.showToast(context,context.getResources().getString(R.string.internet_issue),Toast.LENGTH_SHORT);
             }
         });

        // Logged as soon as the request is queued, before the server answers, so it records
        // attempts rather than confirmed saves.
        AnalyticsManager.getInstance(context).trackMixPanel("Selected Publishers Updated","Publisher_Ids",payload);

        return true;
    }

}
