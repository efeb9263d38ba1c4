/*
 * Shows an ordered list of fragments in one container, one at a time, with index marking the
 * visible one. addFragment adds every fragment to the container but shows only the first.
 * switchToNext and switchToPrevious hide the current fragment and show its neighbour with slide
 * animations, and move index only after a switch succeeds. removeFragment also shifts index, so it
 * keeps pointing at a valid step.
 */
package cn.briletia.account.activity.settings.importwechat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitcherActivity extends BaseFrameActivity implements SwitchNextListener {
    private final List<Fragment> fragments = new ArrayList<>();// 用于存放所有的Fragment
    /**
     * It stays 0 until a switch succeeds; currentIndex reports -1 if removals leave it out of
     * range.
     */
    private int index = 0;// 当前Fragment的下标

    private boolean isIndexValid() {
        return index >= 0 && index < fragments.size();
    }
    // 两个Fragment之间的切换
    private boolean switchFragment(boolean forward) {
        // Returns false without a transaction when either side is missing, e.g. moving forward
        // from the last fragment, so the caller leaves index unchanged.
        final Fragment next = forward ? nextFragment() : previousFragment();
        final Fragment current = currentFragment();

        if (next != null && current != null) {// Fragment可正常切换
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();// 开启Fragment事务
            ft.setCustomAnimations(forward ? R.anim.right_in : R.anim.left_in,
                    forward ? R.anim.left_out : R.anim.right_out);
            // A fragment not yet added gets no animation on its first appearance.
            if (!next.isAdded()) {
                ft.setCustomAnimations(0, 0);
            }

            if (!next.isVisible()) {// 显示下一个Fragment
                if (!next.isAdded()) {// Fragment未添加到事务
                    ft.add(getFragmentContainer(), next);// 加入到事务
                }
                else {// Fragment添加到了事务
                    ft.show(next);// 显示Fragment
                }
            }

            if (current.isVisible()) {// 隐藏当前Fragment
                ft.hide(current);
            }
            // Allowing state loss lets a switch requested after the state is saved still go
            // through instead of throwing.
            ft.commitAllowingStateLoss();
            onFragmentChanged(current);
        }
        else {
            return false;
        }
        return true;
    }

    // 从列表中移除Fragment，已添加的同时从事务中移除
    protected boolean removeFragment(Fragment fragment) {
        if (fragment.isAdded()) {// 移除Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragment);
            ft.remove(fragment);
            ft.commit();
        }
        // Removing a fragment at or before the current index moves index back by one.
        final int position = fragments.indexOf(fragment);
        // This keeps index on the same step, e.g. with index 2, removing position 1 gives index 1.
        // Removing the current fragment itself moves index to the one before it, and index never
        // drops below 0.
        if (position >= 0 && position <= index && index > 0) {
            index--;
        }
        // The list entry is removed after the index adjustment, because indexOf needs the fragment
        // to still be in the list.
        return fragments.remove(fragment);
    }

    protected boolean removeFragmentAt(int index) {
        if (index >= 0 && index < fragments.size()) {
            return removeFragment(fragments.get(index));
        }
        return false;
    }

    public Fragment currentFragment() {
        if (isIndexValid()) {
            return fragments.get(index);
        }
        return null;
    }

    public int currentIndex() {
        if (isIndexValid()) {
            return index;
        }
        return -1;
    }

    public abstract int getFragmentContainer();

    public int getCount() {
        return fragments.size();
    }

    public Fragment nextFragment() {
        final int nextIndex = index + 1;
        // Returns null past the end, which is what lets ImportWechatBalance.switchToNext finish
        // the activity.
        return nextIndex < fragments.size() ? fragments.get(nextIndex) : null;
    }

    public void onFragmentChanged(Fragment lastFrag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.clear();
    }

    public Fragment previousFragment() {
        final int previousIndex = index - 1;
        return previousIndex >= 0 && previousIndex < fragments.size()
                ? fragments.get(previousIndex) : null;
    }

    @Override
    public void switchToNext() {
        // Index moves only after the transaction is committed, so a failed switch leaves the
        // current step as it was.
        if (switchFragment(true)) {
            index++;
        }
    }

    public void switchToPrevious() {
        if (switchFragment(false)) {
            index--;
        }
    }

    protected boolean addFragment(Fragment fragment) {
        // Each new fragment is placed in the container at once, but only the first is visible;
        // later ones wait hidden until switchFragment shows them.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(getFragmentContainer(), fragment);
            if (fragments.isEmpty()) {
                ft.show(fragment);
            }
            else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        // The fragment is appended to the list even if it was already added to the container.
        return fragments.add(fragment);
    }
}
