/*
 * Resolves data binding lookups: a layout resource id to a binding object, a root view tag back to
 * a layout id, and a BR id to its variable name. getDataBinder switches on the layout id. Most
 * cases hand the view to that binding class's static bind method. Two cases run checkTag here and
 * then call the Impl constructor directly. getLayoutId parses tags of the form "layout/<name>_0"
 * back into the same ids. Ids, tags or names that are not listed give null or 0 instead of
 * throwing.
 */
package android.databinding;

import android.view.View;

import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.*;
import com.mivatro.uilib.databinding.*;

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it: maps each binding layout to its binding class. */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    /**
     * An entry's position is the id that convertBrIdToString resolves, so 0 is "_all" and 16 is
     * "unReadMessageNumber". Inserting a name shifts every later id.
     */
    private static final String[] BR_NAMES = {"_all", "account", "checked", "classInfo", "classSize", "createClassVO",
            "growth", "isVip", "itemData", "last", "progress", "self", "sort", "text", "title", "titleIconVO",
            "unReadMessageNumber"};

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Each case must name a layout whose root carries a matching "layout/<name>_0" tag;
        // getLayoutId has to list the same names for the round trip to work.
        switch (layoutId) {
            case R.layout.fragment_mine:
                return FragmentMineBinding.bind(view, bindingComponent);
            case R.layout.class_member_item_view_layout:
                return ClassMemberItemViewLayoutBinding.bind(view, bindingComponent);
            case R.layout.select_growth_list_item:
                // The Impl constructor is called directly with no tag check of its own here, so
                // checkTag runs first and throws IllegalArgumentException on a root with the wrong
                // tag.
                checkTag(view, "layout/select_growth_list_item_0");
                return new SelectGrowthListItemBindingImpl(bindingComponent, view);
            case R.layout.course_practice_question_title_view:
                checkTag(view, "layout/course_practice_question_title_view_0");
                return new CoursePracticeQuestionTitleViewBindingImpl(bindingComponent, view);
            case R.layout.activity_classmemeber:
                return ActivityClassmemeberBinding.bind(view, bindingComponent);
            case R.layout.activity_createclass:
                return ActivityCreateclassBinding.bind(view, bindingComponent);
            case R.layout.audio_player_layout:
                return AudioPlayerLayoutBinding.bind(view, bindingComponent);
            case R.layout.video_player_controls:
                return VideoPlayerControlsBinding.bind(view, bindingComponent);
            case R.layout.apps_item_view:
                return AppsItemViewBinding.bind(view, bindingComponent);
            case R.layout.apps_layout:
                return AppsLayoutBinding.bind(view, bindingComponent);
            case R.layout.audio_text_layout:
                return AudioTextLayoutBinding.bind(view, bindingComponent);
            case R.layout.dialog_app_update:
                return DialogAppUpdateBinding.bind(view, bindingComponent);
            case R.layout.linearlayout_item_layout:
                return LinearlayoutItemLayoutBinding.bind(view, bindingComponent);
            case R.layout.tab_view_layout:
                return TabViewLayoutBinding.bind(view, bindingComponent);
            case R.layout.dialog_new_version:
                return DialogNewVersionBinding.bind(view, bindingComponent);
            case R.layout.permission_store_hint_layout:
                return PermissionStoreHintLayoutBinding.bind(view, bindingComponent);
        }
        // A layout id not in the switch yields null rather than an exception, so callers must
        // handle null.
        return null;
    }

    /**
     * equals is called on the expected string, so a null tag does not throw NullPointerException;
     * it fails the match and is reported as "Received: null".
     */
    private static void checkTag(View view, String expected) {
        if (!expected.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for " + expected + " is invalid. Received: " + view.getTag());
        }
    }

    /**
     * Always returns null, so no layout gets a binding over several root views through this
     * mapper.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // Both markers must be present. "layout/apps_layout_0" passes, while "apps_layout_0",
        // "layout/apps_layout_1" and null all return 0.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        // 7 is the length of "layout/" and 2 the length of "_0", so "layout/apps_layout_0" becomes
        // "apps_layout". A tag that passed the check is at least 9 characters long, so the
        // substring cannot go out of range.
        switch (tag.substring(7, tag.length() - 2)) {
            case "fragment_mine": return R.layout.fragment_mine;
            case "class_member_item_view_layout": return R.layout.class_member_item_view_layout;
            case "select_growth_list_item": return R.layout.select_growth_list_item;
            case "course_practice_question_title_view": return R.layout.course_practice_question_title_view;
            case "activity_classmemeber": return R.layout.activity_classmemeber;
            case "activity_createclass": return R.layout.activity_createclass;
            case "audio_player_layout": return R.layout.audio_player_layout;
            case "video_player_controls": return R.layout.video_player_controls;
            case "apps_item_view": return R.layout.apps_item_view;
            case "apps_layout": return R.layout.apps_layout;
            case "audio_text_layout": return R.layout.audio_text_layout;
            case "dialog_app_update": return R.layout.dialog_app_update;
            case "linearlayout_item_layout": return R.layout.linearlayout_item_layout;
            case "tab_view_layout": return R.layout.tab_view_layout;
            case "dialog_new_version": return R.layout.dialog_new_version;
            case "permission_store_hint_layout": return R.layout.permission_store_hint_layout;
        }
        // A well-formed tag with an unknown name returns the same 0 as a malformed one.
        return 0;
    }

    String convertBrIdToString(int id) {
        // Negative ids and ids of 17 or more return null instead of throwing.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
