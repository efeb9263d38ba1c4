/*
 * A top-level copy of DefaultSectionItemClickListener that ignores footer, list header view and
 * section header clicks, so a subclass only implements onSectionItemClick for taps on section
 * items.
 */
package cn.briletia.martin.widget.sectionlist;

import android.view.View;
import android.widget.AdapterView;

public abstract class SectionItemClickListener2 extends SectionItemClickListener {

    @Override
    public void onFooterClick(AdapterView<?> parent, View view, int position, long id) {
            /* DO NOTHING */
    }

    @Override
    public void onHeaderViewClick(AdapterView<?> parent, View view, int position, long id) {
            /* DO NOTHING */
    }

    @Override
    public void onSectionHeaderClick(AdapterView<?> parent, View view, int section, long id) {
            /* DO NOTHING */
    }

}
