/*
 * Feeds an expandable list where each group is a CadasterService with a checkbox and each child is
 * one of its layers with its own checkbox. On/off choices are mirrored into
 * ApplicationNavigation's drawer map, keyed by service key, and its layer map, keyed by layer id
 * plus "id_" plus service key. Each change then calls MapService.updateLayers on the map view. A
 * row's checkbox is enabled only when the user holds the service's right and the service is free
 * or its rights expire in the future. Otherwise tapping the lock icon or title starts a purchase
 * flow. setItems fills the groups and reconciles their visibility with the drawer map.
 */
package lv.lanribex.mobile.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.core.LocalLocale;
import lv.lanribex.mobile.core.MapService;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.loaders.Audit;
import lv.lanribex.mobile.loaders.Audit.EVENT;
import lv.lanribex.mobile.models.data.CadasterLayer;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.map.BuyGisServiceDialog;
import lv.lanribex.mobile.ui.map.MapFragment;
import lv.lanribex.mobile.ui.market.MarketActivity;

/***************************************************************************
 * Provides cadastre services and their layers to an Expandable List View
 **************************************************************************/
public class CadasterServicesAdapter extends BaseExpandableListAdapter
{

  private Context mContext;
  private List<CadasterService> mGroups = new ArrayList<CadasterService>();
  private double mCurrentScale = 0;

  /**
   * Static, so it is shared by every adapter instance; each child checkbox click sets it to the
   * new checked state.
   */
  public static boolean mChange;

  public CadasterServicesAdapter(Context context)
  {
    mContext = context;
  }

  public void setCurrentScale(double currentScale)
  {
    // NaN scales are ignored, so the previous scale is kept and no refresh is triggered.
    if (!Double.isNaN(currentScale)) {
      mCurrentScale = currentScale;
      this.notifyDataSetChanged();
    }
  }

  public void setItems(List<CadasterService> items)
  {
    // ind follows the loop position, so items.get(ind) is the same element as service.
    short ind = 0;

    mGroups.clear();

    // With a non-empty drawer map the map wins, and each service is shown only if its key is
    // present. With an empty map, the services' own visibility seeds it instead. Example: map
    // {"service_x":"on"} with A (service_x, hidden) and B (visible) makes A visible and B hidden.
    boolean restore = ApplicationNavigation.getDrawerItems().isEmpty() ? false : true;

    for (CadasterService service : items) {
      // Calls removeDetails on the base and orthophoto services at every load; getGroupView
      // repeats this each time such a row is drawn.
      if (service.getKey().equals("service_base") || service.getKey().equals("service_ortofoto")) {
        items.get(ind).removeDetails();
        if (App.DEBUG) {
          @SuppressWarnings("unused")
          Object m = service.getKey() + " " + ind;
        }
      }

      if (restore)
        if (ApplicationNavigation.getDrawerItems().containsKey(items.get(ind).getKey()))
          items.get(ind).setVisible(true);
        else
          items.get(ind).setVisible(false);
      else {
        if (items.get(ind).getIsVisible())
          ApplicationNavigation.getDrawerItems().put(items.get(ind).getKey(), "on");
      }
      ind++;
    }

    // The caller's own objects are added after being updated, so the caller's list reflects the
    // new visibility flags.
    mGroups.addAll(items);
    this.notifyDataSetChanged();
  }

  public int getGroupCount()
  {
    return mGroups.size();
  }

  @Override
  public int getChildrenCount(int groupPosition)
  {
    // Non-expandable services report zero children, and any exception, such as from a null layer
    // list, also yields zero.
    int result = 0;
    CadasterService service = getGroup(groupPosition);
    try {
      if (service.getCanExpand())
        result = service.getLayers().size();
    } catch (Exception e) {
    }
    return result;
  }

  @Override
  public CadasterService getGroup(int groupPosition)
  {
    return mGroups.get(groupPosition);
  }

  @Override
  public CadasterLayer getChild(int groupPosition, int childPosition)
  {
    CadasterService cadasterService = getGroup(groupPosition);
    // A stale or out-of-range position returns null and requests a refresh; getChildView then
    // shows the row with child_layout hidden and no content.
    if (cadasterService == null || cadasterService.getLayers() == null || childPosition >= cadasterService.getLayers().size()) {
      notifyDataSetChanged();
      return null;
    }
    return cadasterService.getLayers().get(childPosition);
  }

  /**
   * Records the service as reserved and marks it, plus every layer of an expandable service, as
   * "on" in the navigation maps. The service's visible flag and the layers' default visibility are
   * left as they are. Example key for layer id 7 of "service_x": "7id_service_x".
   */
  final void turnOnLayers(CadasterService service) {

    AppSettings.getInstance().setReservedService(service.getKey());

    if (service.getCanExpand()) {
      for (CadasterLayer layer : service.getLayers()) {
          String itemKey = String.valueOf(layer.getId() + "id_" + service.getKey());
          ApplicationNavigation.getLayersItems().put(itemKey, "on");
        }
      }

    ApplicationNavigation.getDrawerItems().put(service.getKey(), "on");
  }

  @Override
  public long getGroupId(int groupPosition)
  {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    return childPosition;
  }

  @Override
  public boolean hasStableIds()
  {
    // Ids are plain positions, so they are not stable across data changes.
    return false;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
  {
    final CadasterService service = getGroup(groupPosition);

    if (convertView == null) {
      convertView = View.inflate(mContext, R.layout.drawer_list_cadaster_group_item, null);
    }

    if (service.getKey().equals("service_base") || service.getKey().equals("service_ortofoto")) {
      service.removeDetails();
      if (App.DEBUG) {
        @SuppressWarnings("unused")
        Object m = "Group" + service.getKey() + " " + groupPosition;
      }
    }

    ImageView indicator = (ImageView) convertView.findViewById(R.id.service_group_indicator);
    if (service.getCanExpand()) {
      indicator.setVisibility(View.VISIBLE);
      if (isExpanded)
        indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.menuexpandedico));
      else
        indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.menucollapsedico));
    } else
      indicator.setVisibility(View.GONE);

    TextView itemTitle = (TextView) convertView.findViewById(R.id.cadaster_service_name);
    // The list's context must be a BaseActivity; any language other than EN or RU falls back to
    // the LV label.
    BaseActivity activity = (BaseActivity) parent.getContext();
    String defaultLanguage = activity.getLanguage();
    if (defaultLanguage.equalsIgnoreCase("EN"))
      itemTitle.setText(service.getLabel(LocalLocale.EN));
    else if (defaultLanguage.equalsIgnoreCase("RU"))
      itemTitle.setText(service.getLabel(LocalLocale.RU));
    else
      itemTitle.setText(service.getLabel(LocalLocale.LV));

    final ImageView imgLocked = (ImageView) convertView.findViewById(R.id.imgLocked);
    final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cadaster_service_checkbox);
    // Resets typeface and enabled state because a recycled row may come from a locked service.
    itemTitle.setTypeface(null, Typeface.NORMAL);
    cb.setEnabled(true);

    // Missing rights or an unparsable expiry leave rightsDate null; exceptions are swallowed and
    // printed only in debug builds.
    Date rightsDate = null;
    try {
      rightsDate = Utils.dateString2Date(service.getRights().getExpires());
    } catch (Exception e1) {
      if (App.DEBUG)
        e1.printStackTrace();
    }

    // Any failure while checking, such as absent rights, counts as not permitted.
    boolean permited = false;
    try {
      permited = Utils.checkRight(AppSettings.getInstance().getRights(), service.getRights().getController(), service.getRights().getAction(), Right.RIGHT_IGNORE);
    } catch (Exception e) {
      if (App.DEBUG)
        e.printStackTrace();
    }

    // Locked when not permitted, or when the service is neither free nor has an expiry later than
    // now. Example: permitted and free is unlocked whatever the date, while permitted, paid and
    // expired yesterday is locked.
    if (!permited || !(service.isFree() || rightsDate != null && rightsDate.getTime() > new Date().getTime())) {
      cb.setEnabled(false);
      imgLocked.setVisibility(View.VISIBLE);

      // Public users lacking the right on a paid service get a confirmation dialog and then
      // AuthorizeActivity. Every other locked case goes straight to MarketActivity. Both paths
      // send usage time 0 when rights are absent.
      if (AppSettings.isPublicUser() && !permited && !service.isFree()) {
        View.OnClickListener onClickListener = new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            BuyGisServiceDialog.show((BaseActivity) parent.getContext(), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                  dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {

                  // Marks the service and its layers on in the navigation maps before the purchase
                  // screen is launched.
                  turnOnLayers(service);

                  Intent intent = new Intent(parent.getContext(), AuthorizeActivity.class);
                  intent.setAction(AuthorizeActivity.INTENT_TO_BUY);
                  intent.putExtra("serviceCode", "NIVKIS");
                  intent.putExtra("usageTime", service.getRights() != null ? service.getRights().getUsageTime() : 0);
                  parent.getContext().startActivity(intent);
                }
              }
            });
          }
        };
        imgLocked.setOnClickListener(onClickListener);
        itemTitle.setOnClickListener(onClickListener);
      } else {
        View.OnClickListener onClickListener = new View.OnClickListener() {

          @Override
          public void onClick(View view) {

            turnOnLayers(service);

            Intent intent = new Intent(parent.getContext(), MarketActivity.class);
            intent.setAction(AuthorizeActivity.INTENT_TO_BUY);
            intent.putExtra("serviceCode", "NIVKIS");
            intent.putExtra("usageTime", service.getRights() != null ? service.getRights().getUsageTime() : 0);
            parent.getContext().startActivity(intent);
          }
        };
        imgLocked.setOnClickListener(onClickListener);
        itemTitle.setOnClickListener(onClickListener);
      }
    } else {
      // Clears the title listener so a row recycled from a locked service stops opening the
      // purchase flow.
      cb.setEnabled(true);
      imgLocked.setVisibility(View.GONE);
      itemTitle.setOnClickListener(null);
    }

    // Set from the model before the listener is attached; a click listener, unlike a change
    // listener, is not fired by setChecked.
    cb.setChecked(service.getIsVisible());

    cb.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The checkbox has already toggled when onClick runs, so this is the new state.
        final boolean isChecked = cb.isChecked();
        // Expandable services push the new state to every layer, both in the layer model and as
        // "on"/"off" in the layer map.
        if (service.getCanExpand()) {
          if (isChecked) {
            for (CadasterLayer layer : service.getLayers()) {
              layer.setDefaultVisibility(true);
              String itemKey = String.valueOf(layer.getId() + "id_" + service.getKey());
              ApplicationNavigation.getLayersItems().put(itemKey, "on");
            }
          } else {
            for (CadasterLayer layer : service.getLayers()) {
              layer.setDefaultVisibility(false);
              String itemKey = String.valueOf(layer.getId() + "id_" + service.getKey());
              ApplicationNavigation.getLayersItems().put(itemKey, "off");
            }
          }
        }

        CadasterServicesAdapter.this.notifyDataSetChanged();

        // Unchecking removes the drawer key instead of storing "off", so a later setItems restore
        // treats the service as hidden.
        if (isChecked)
          ApplicationNavigation.getDrawerItems().put(service.getKey(), "on");
        else {
          ApplicationNavigation.getDrawerItems().remove(service.getKey());
        }

        service.setVisible(isChecked);
        Audit.send(isChecked ? EVENT.GRAPH_LAYER_ON : EVENT.GRAPH_LAYER_OFF, service.getLabel(LocalLocale.LV));
        // Uses the static MapFragment.mMapView for the map refresh.
        MapService.updateLayers(MapFragment.mMapView);
      }
    });

    return convertView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    final CadasterLayer layer = getChild(groupPosition, childPosition);
    final CadasterService service = getGroup(groupPosition);
    // Requires a non-null layer list; the count is captured at bind time and compared inside the
    // click handler.
    final int serviceLayersCount = service.getLayers().size();

    if (convertView == null) {
      convertView = View.inflate(mContext, R.layout.drawer_list_cadaster_item, null);
    }

    // Hidden on every bind, whether the row is new or recycled; name and checkbox are filled only
    // when a layer was found.
    convertView.findViewById(R.id.child_layout).setVisibility(View.GONE);

    if (layer != null) {
      TextView childLayerName = (TextView) convertView.findViewById(R.id.cadaster_layer_name);
      childLayerName.setText(layer.getName());
      final CheckBox school = (CheckBox) convertView.findViewById(R.id.cadaster_layer_checkbox);
      school.setChecked(layer.getDefaultVisibility());

      Date rightsDate = null;
      try {
        rightsDate = Utils.dateString2Date(service.getRights().getExpires());
      } catch (Exception e1) {
        if (App.DEBUG)
          e1.printStackTrace();
      }

      boolean permited = false;
      try {
        permited = Utils.checkRight(AppSettings.getInstance().getRights(), service.getRights().getController(), service.getRights().getAction(), Right.RIGHT_IGNORE);
      } catch (Exception e) {
        if (App.DEBUG)
          e.printStackTrace();
      }

      // Same lock rule as the group row, so layers of a locked service render disabled.
      if (!permited || !(service.isFree() || rightsDate != null && rightsDate.getTime() > new Date().getTime()))
        school.setEnabled(false);
      else
        school.setEnabled(true);

      school.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          boolean isChecked = school.isChecked();

          mChange = isChecked;

          layer.setDefaultVisibility(isChecked);
          Audit.send(isChecked ? EVENT.GRAPH_LAYER_ON : EVENT.GRAPH_LAYER_OFF, layer.getName());

          int selectedLayerItems = 0;
          int notSelectedLayerItems = 0;
          // This loop variable shadows the clicked layer only inside the loop; the key built after
          // it uses the clicked layer.
          for (final CadasterLayer layer : service.getLayers()) {
            if (layer.getDefaultVisibility())
              selectedLayerItems++;
            else
              notSelectedLayerItems++;
          }

          // Example with three layers: all unchecked hides the service, while one or more checked
          // shows it.
          if (notSelectedLayerItems == serviceLayersCount)
            service.setVisible(false);
          else if (selectedLayerItems == serviceLayersCount)
            service.setVisible(true);
          else if (selectedLayerItems > 0)
            service.setVisible(true);

          String itemKey = String.valueOf(layer.getId() + "id_" + service.getKey());

          if (isChecked)
            ApplicationNavigation.getLayersItems().put(itemKey, "on");
          else {
            ApplicationNavigation.getLayersItems().put(itemKey, "off");
          }
          // Refreshes so the group row's checkbox picks up the recomputed service visibility.
          CadasterServicesAdapter.this.notifyDataSetChanged();

          if (App.DEBUG) {
            @SuppressWarnings("unused")
            Object m = itemKey + " items: " + ApplicationNavigation.getLayersItems().size();
          }

          MapService.updateLayers(MapFragment.mMapView);
        }
      });

    }
    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }

  @Override
  public void onGroupExpanded(int groupPosition)
  {

  }

  @Override
  public void onGroupCollapsed(int groupPosition)
  {

  }

}
