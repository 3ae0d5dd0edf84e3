/*
 * Routes a tap on an agenda row by the adapter's filterKey: in chat mode it hands the session back
 * to the calling activity, in check-in mode it opens the check-in detail, and otherwise it opens
 * the session detail screen.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;

class AgendaItemClickListener2 implements View.OnClickListener {
    AgendaItemClickListener2(AgendaAdapter delegate, ContentRecord item) {
        this.delegate = delegate;
        this.item = item;
    }

    final AgendaAdapter delegate;
    final ContentRecord item;

    @Override
    public void onClick(View v) {
        // Comparing from the constant's side means a null filterKey fails both tests and falls
        // through to the session-detail branch.
        if(FavoritesFragment.chatType.equalsIgnoreCase(delegate.filterKey)){
            Intent intent = new Intent();
            // The path joins the sessions launcher id and the record id; for example launcher id
            // 12 and id 34 give "path:launcherId:12/detailId:34".
            intent.putExtra("path","path:launcherId:"+ LauncherUtil.getLauncherIdByName(LauncherUtil.sessionsSection, EventSession.getInstance().getEventId())+"/detailId:"+item.getText("id"));
            intent.putExtra("messagebody",item.getText("name"));
            // Setting RESULT_OK before finish() is what delivers this intent to the activity that
            // started this one for a result.
            delegate.activity.setResult(AppCompatActivity.RESULT_OK,intent);
            delegate.activity.finish();
        }else if(FavoritesFragment.checkinType.equalsIgnoreCase(delegate.filterKey)){
            Intent i = new Intent();
            i.putExtra("parenttype", "session");
            i.putExtra("parentid",item.getText("id"));
            i.putExtra("eventid",EventSession.getInstance().getEventId());
            Navigator.openActivity(delegate.activity,i, Navigator.checkinDetailName,item.getText("name"));
        }else{
            Intent intent = new Intent();
            intent.putExtra("id", item.getText("id"));
            intent.putExtra("isFromAgenda", true);
            intent.putExtra("myagenda",item.getText("ismyagenda"));
            intent.putExtra("isModuleAgenda",true);
            Navigator.openWithType(delegate.activity, intent, Navigator.sessionDetailName,ThemeColors.getString("session_title_detail"), Navigator.OpenType.Activity,false);
        }
    }
}
