/*
 * Bottom-anchored, full-width dialog for picking a province, city and area from a CityBeans tree
 * in three linked lists, shown as soon as it is constructed. Tapping a province loads its cities,
 * and tapping a city loads its areas. Tapping an area sends the names and the codes, each joined
 * with "-", to the ResultHandler and closes the dialog. The OK button checks that all three names
 * are set and reports only the joined names.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solribex.app.Adapter.CityAdapter;
import com.solribex.app.Base.CityBeans;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.R;

import java.util.List;

public class CitySelectDialog implements View.OnClickListener {
    Context context;
    private Dialog dialog;
    private ResultHandler handler;
    List<CityBeans> cityBeans;
    /**
     * Names of the current selections, which the OK handler checks before reporting.
     */
    String province;
    String cityname;
    String areaname;
    /**
     * The previously tapped province and city, whose idselect flag is cleared when a different one
     * is tapped.
     */
    CityBeans Oldprovince;
    CityBeans Oldcityname;
    CityBeans Oldareaname;


    public CitySelectDialog(Context context, List<CityBeans> cityBeans, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.cityBeans = cityBeans;
        initDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                dialog.dismiss();
                break;
            case R.id.tv_ok:
                // Checks run in the order province, city, area; the first empty one shows its
                // toast and keeps the dialog open.
                if (TextUtils.isEmpty(province)) {
                    Toast.makeText(context, "请选择省份", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(cityname)) {
                    Toast.makeText(context, "请选择城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(areaname)) {
                    Toast.makeText(context, "请选择区域", Toast.LENGTH_SHORT).show();
                    return;
                }
                handler.handle(province + "-" + cityname + "-" + areaname);
                dialog.dismiss();
                break;
        }
    }


    private void initDialog() {
        // dialog is always null here because initDialog is only called from the constructor, so
        // the window setup runs once per instance.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.mytime_dialog);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.city_select_dialog);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画


            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();

            m.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams p = window.getAttributes();
            // Stretches the dialog to the full screen width in pixels; setAttributes applies the
            // change.
            p.width = dm.widthPixels;

            window.setAttributes(p);


        }
        // Shown before initView(), which works because setContentView has already created the
        // views.
        dialog.show();
        initView();
    }

    /**
     * Codes of the selected province, city and area, joined for handleC.
     */
    String provinceC;
    String citynameC;
    String areanameC;

    private void initView() {
        dialog.findViewById(R.id.tv_ok).setOnClickListener(this);
        dialog.findViewById(R.id.tv_cancle).setOnClickListener(this);
        RecyclerView province = (RecyclerView) dialog.findViewById(R.id.province);
        RecyclerView city = (RecyclerView) dialog.findViewById(R.id.city);
        RecyclerView area = (RecyclerView) dialog.findViewById(R.id.area);
        province.setLayoutManager(new LinearLayoutManager(context));
        city.setLayoutManager(new LinearLayoutManager(context));
        area.setLayoutManager(new LinearLayoutManager(context));

        CityAdapter provinceAdapter = new CityAdapter();
        CityAdapter cityapter = new CityAdapter();
        CityAdapter areaapter = new CityAdapter();

        provinceAdapter.addOnItemClickListener(new OnItemClickListener<CityBeans>() {
            @Override
            public void onClick(int position, CityBeans data) {
                // Marks the tapped item, and the notifyDataSetChanged call below rebinds the list
                // with the new flags.
                data.idselect = true;
                CitySelectDialog.this.province = data.getName();
                provinceC = data.getCode();
                // Clearing the area name means a new area must be picked before OK succeeds after
                // a province change.
                areaname = "";
                List<CityBeans> cities = data.getCity();
                // Cleared first because setDatas appends; without this, cities of earlier
                // provinces would stay listed.
                cityapter.clearDatas();
                cityapter.setDatas(cities);
                areaapter.clearDatas();
                // The identity check keeps the flag set when the same province is tapped again.
                if (Oldprovince != null && Oldprovince != data)
                    Oldprovince.idselect = false;
                provinceAdapter.notifyDataSetChanged();
                Oldprovince = data;
            }
        });

        cityapter.addOnItemClickListener(new OnItemClickListener<CityBeans>() {
            @Override
            public void onClick(int position, CityBeans data) {
                data.idselect = true;
                CitySelectDialog.this.cityname = data.getName();
                citynameC = data.getCode();

                List<CityBeans> areas = data.getArea();
                areaapter.clearDatas();
                areaapter.setDatas(areas);
                if (Oldcityname != null && Oldcityname != data)
                    Oldcityname.idselect = false;
                cityapter.notifyDataSetChanged();
                Oldcityname = data;
            }
        });

        areaapter.addOnItemClickListener(new OnItemClickListener<CityBeans>() {
            @Override
            public void onClick(int position, CityBeans data) {
                areaname = data.getName();
                areanameC = data.getCode();
                // For example, names A, B, C with codes 11, 1101, 110101 give handle("A-B-C") and
                // handleC("11-1101-110101").
                handler.handle(CitySelectDialog.this.province + "-" + cityname + "-" + areaname);
                handler.handleC(provinceC + "-" + citynameC + "-" + areanameC);
                dialog.dismiss();
            }
        });
        province.setAdapter(provinceAdapter);
        // Data is added after the adapter is attached, and setDatas notifies the change, so the
        // list fills at that point.
        provinceAdapter.setDatas(cityBeans);
        city.setAdapter(cityapter);
        area.setAdapter(areaapter);
    }

    /**
     * Result callback: handle gets the names joined with "-", and handleC gets the codes joined
     * the same way.
     */
    public interface ResultHandler {
        void handle(String secondSelect);
        void handleC(String secondSelect);
    }
}
