/*
 * Shows insurance and roadside-rescue phone numbers that the user can dial or regroup. initViews
 * fills an empty PhoneStore with a built-in list. It then reads the selected and other phones from
 * the store and binds a ModeCallback adapter only if both lists loaded. In NORMAL mode a tap dials
 * the number; in the other mode it moves the entry between the two groups in the store and reloads
 * both lists. Four buttons dial fixed public emergency numbers.
 */
package cn.briletia.martin.activity.life;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.util.DialUtil;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.db.PhoneStore;
import cn.briletia.martin.model.InsurancePhone;

import java.util.ArrayList;
import java.util.List;

public class EmergencyPhoneActivity extends BaseActivity3 implements AdapterView.OnItemClickListener {

    /**
     * Holds only the built-in list made by loadDefaultPhones; the list rows come from the store.
     */
    private List<InsurancePhone> phones;
    private ListView listView;
    private PhoneStore phoneStore;
    /**
     * Reloaded from the store after each regrouping tap, together with otherPhones.
     */
    List<InsurancePhone> selectedPhones;
    List<InsurancePhone> otherPhones;
    /**
     * Starts in NORMAL, so taps dial until something switches the mode.
     */
    EmergencyPhoneActivity$Mode mode = EmergencyPhoneActivity$Mode.NORMAL;
    /**
     * Created only when both lists load. The item listener is registered in the same branch, so
     * onItemClick can use this without a null check.
     */
    ModeCallback adapter;

    @Override
    protected boolean isExtraFeatureEnabled() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.emergency_phone;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupSortButton();
        listView = (ListView) findViewById(R.id.lv_phones);
        phoneStore = new PhoneStore(this);
        // Seeds only a store with no rows, so the user's regrouping survives later launches.
        if(phoneStore.getCount()<=0){
            loadDefaultPhones();
        }

        // Read after seeding, so a fresh install shows the built-in entries.
        selectedPhones = phoneStore.getSelectedPhones();
        otherPhones = phoneStore.getOtherPhones();

        // If either list is null, no adapter or click listener is set and the list stays blank.
        if (selectedPhones != null && otherPhones != null) {
            adapter = new ModeCallback(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

    }


    @Override
    protected Class getParentActivityClass() {
        return MainActivity.class;
    }

    /**
     * Sets the title and adds a gray text button to the title bar's button container. Its clicks
     * go to AddressCallback, which gets both the activity and the view.
     */
    private void setupSortButton() {
        titleBar.setVisibility(View.VISIBLE);
        setTitleText("应急电话");
        ViewGroup layout = (ViewGroup) titleBar.findViewById(R.id.layout_button);
        TextView sort = new TextView(this);
        sort
                .setTextColor(Color.GRAY);
        sort.setText("排序");
        sort.setPadding(5, 5, 5, 5);
        layout.addView(sort);
        sort.setOnClickListener(new AddressCallback(this, sort));


    }

    /**
     * Builds 26 entries with sequential ids 0 to 25 and saves them in one call. These ids are what
     * addToSelected and removeFromSelected take. The sixth argument is 0 for the 20 insurer
     * entries, which carry logo drawables, and 1 for the six rescue entries, which pass 0 as the
     * drawable.
     */
    private void loadDefaultPhones() {
        // Replaced on every call, so a second seeding does not pile up entries here.
        phones = new ArrayList<InsurancePhone>();

        phones.add(new InsurancePhone("平安汽车保险", "95512",
                R.drawable.emergency_phone_logo_pa, 0L, 0, 0, ""));
        phones.add(new InsurancePhone("中国人保汽车保险", "95518",
                R.drawable.emergency_phone_logo_pic, 1L, 0, 0, ""));
        phones.add(new InsurancePhone("太平洋汽车保险", "95500",
                R.drawable.emergency_phone_logo_cpic, 2L, 0, 0, ""));
        phones.add(new InsurancePhone("中华联合汽车保险", "95585",
                R.drawable.emergency_phone_logo_cic, 3L, 0, 0, ""));
        phones.add(new InsurancePhone("大地汽车保险", "95590",
                R.drawable.emergency_phone_logo_dadi, 4L, 0, 0, ""));
        phones.add(new InsurancePhone("永安汽车保险", "95505", 
        		R.drawable.emergency_phone_logo_yongan, 5L, 0, 0, ""));
        phones.add(new InsurancePhone("天安汽车保险", "95505",
                R.drawable.emergency_phone_logo_tianan, 6L, 0, 0, ""));
        phones.add(new InsurancePhone("阳光汽车保险", "95510",
                R.drawable.emergency_phone_logo_sg, 7L, 0, 0, ""));
        phones.add(new InsurancePhone("太平汽车保险", "95589",
                R.drawable.emergency_phone_logo_tp, 8L, 0, 0, ""));
        phones.add(new InsurancePhone("都邦汽车保险", "95552",
                R.drawable.emergency_phone_logo_dubang, 9L, 0, 0, ""));
        phones.add(new InsurancePhone("永诚汽车保险", "95512",
                R.drawable.emergency_phone_logo_yc, 10L, 0, 0, ""));
        phones.add(new InsurancePhone("华泰汽车保险", "4006095509",
                R.drawable.emergency_phone_logo_hua, 11L, 0, 0, ""));
        phones.add(new InsurancePhone("渤海汽车保险", "4006116666",
                R.drawable.emergency_phone_logo_vald, 12L, 0, 0, ""));
        phones.add(new InsurancePhone("大众汽车保险", "95507",
                R.drawable.emergency_phone_logo_dz, 13L, 0, 0, ""));
        phones.add(new InsurancePhone("天平汽车保险", "95550",
                R.drawable.emergency_phone_logo_tppi, 14L, 0, 0, ""));
        phones.add(new InsurancePhone("民安汽车保险", "95506",
                R.drawable.emergency_phone_logo_minana, 15L, 0, 0, ""));
        phones.add(new InsurancePhone("华安汽车保险", "95556",
                R.drawable.emergency_phone_logo_huaan, 16L, 0, 0, ""));
        phones.add(new InsurancePhone("安诚汽车保险", "4000500000",
                R.drawable.emergency_phone_logo_ancheng, 17L, 0, 0, ""));
        phones.add(new InsurancePhone("中国人寿财险", "95519",
                R.drawable.emergency_phone_logo_renshou, 18L, 0, 0, ""));
        phones.add(new InsurancePhone("安邦汽车保险", "95569",
                R.drawable.emergency_phone_logo_anbang, 19L, 1, 0, ""));
        
        
        phones.add(new InsurancePhone("大陆汽车救援", "400-818-1010",
                0, 20L, 0, 1, ""));
        phones.add(new InsurancePhone("平安车险免费救援", "95511",
                0, 21L, 0, 1, "转5转2"));
        phones.add(new InsurancePhone("人保车险免费救援", "95518",
                0, 22L, 0, 1, "转9"));
        phones.add(new InsurancePhone("太平洋车险免费救援", "95500",
                0, 23L, 0, 1, "转3转3"));
        phones.add(new InsurancePhone("中石化免费救援", "95105988", 0, 24L, 0, 1, "转7"));
        
        
        phones.add(new InsurancePhone("中联车盟道路救援", "400-810-8208", 0, 25L, 1, 1, ""));

        // Saved only after the whole list is built, so the store gets every default at once.
        phoneStore.saveAll(phones);

    }


    /**
     * Maps four button ids to fixed numbers (122, 120, 110, 119). Any other id is passed to the
     * base class so its buttons keep working.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_traffic_police_emergency:
                DialUtil.dial(this, "122");
                break;
            case R.id.btn_hospital_emergency:
                DialUtil.dial(this, "120");
                break;
            case R.id.btn_police_emergency:
                DialUtil.dial(this, "110");
                break;
            case R.id.btn_fire_emergency:
                DialUtil.dial(this, "119");
                break;
            default:
                super.onClick(v);
        }

    }


    /**
     * Takes the item from the adapter at the tapped position. Rows whose item is not an
     * InsurancePhone are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        Object item = adapter.getItem(pos);
        if (item instanceof InsurancePhone) {
            InsurancePhone p = (InsurancePhone) item;
            if (mode == EmergencyPhoneActivity$Mode.NORMAL) {
                DialUtil.dial(this, p.getPhone());
            } else {
                // Sorting mode: a tap moves the entry between the two groups
                if (pos < otherPhones.size() + 3) {
                    // Positions below otherPhones.size() + 3 count as the other group and are
                    // added to the selected group. For example, with 5 other phones, positions 0
                    // to 7 add and position 8 onward removes.
                    phoneStore.addToSelected(p.getId());
                } else {
                    phoneStore.removeFromSelected(p.getId());
                }
                // Reloads both groups from the store after the change. The adapter is refreshed
                // only when both lists came back non-null.
                selectedPhones = phoneStore.getSelectedPhones();
                otherPhones = phoneStore.getOtherPhones();
                if (selectedPhones != null && otherPhones != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


}
