/*
 * Shows the course list for one week and weekday. newInstance stores the week and weekday as
 * fragment arguments. onCreateView reads them, together with the section count, display-style flag
 * and student number from preferences. It then opens the course database, loads the list and
 * closes the database, and binds the list through a small or big adapter. Tapping a real course
 * row opens CourseDetail, passing that course's fields as string extras.
 */
package com.pelralor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixrazo.nis.njust.R;
import com.pelralor.CourseDetail;
import com.pelralor.adapter.CourseStyleAdapterBig;
import com.pelralor.adapter.CourseStyleAdapterSmall;
import com.pelralor.bean.CouserItem;
import com.pelralor.db.CourseDB;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.preference.StudentInfoPrefUtil;

import java.util.ArrayList;

public class CourseFragment extends Fragment {
    private Context mContext;
    private View course_list_view;
    ListView course_list;
    BaseAdapter courseAdapter;

    ArrayList<CouserItem> courseDatas;
    CourseDB courseDB;

    /**
     * The keys "which_week" and "which_dayofweek" are the ones onCreateView reads back with
     * getInt, so the two sides must stay spelled alike.
     */
    public static CourseFragment newInstance(int which_week, int which_dayofweek) {
        CourseFragment f = new CourseFragment();
        Bundle args = new Bundle();
        args.putInt("which_week", which_week);
        args.putInt("which_dayofweek", which_dayofweek);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept here and later used for the database, the adapters and
        // startActivity in the click listener.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // get the layout instance
        course_list_view = inflater.inflate(R.layout.li_course_list, container, false);
        course_list = (ListView) course_list_view.findViewById(R.id.course_list);

        // The list starts empty, so the size check below always passes and the database is queried
        // on every view creation.
        courseDatas = new ArrayList<CouserItem>();

        int which_week = bundle.getInt("which_week");
        int which_dayofweek = bundle.getInt("which_dayofweek");
        int course_section = CourseOverallInfoPrefUtil
                .retrieveCourseOverallInfo(getActivity()).getCourseSectionNum();
        int course_style_flag = CourseOverallInfoPrefUtil.retrieveCourseOverallInfo(getActivity())
                .getCourseStyleFlag();
        String student_number = StudentInfoPrefUtil.retrieveStudentInfo(getActivity())
                .getStudentNumber();
        // The database is opened with the application context, which is not tied to the activity's
        // lifetime, and is closed again as soon as the list is loaded.
        courseDB = new CourseDB(mContext.getApplicationContext());
        courseDB.open();

        if (courseDatas == null || courseDatas.size() == 0) {
            courseDatas = courseDB.getCourseList(student_number, which_week, which_dayofweek,
                    course_section);
        }

        // The list is fully returned before this point, so the adapters work from memory and need
        // no open database.
        courseDB.close();

        // pass the true course list to the adapter
        if (course_style_flag == 0) {
            // A style flag of 0 picks the small row layout; any other value, such as 1, picks the
            // big one.
            courseAdapter = new CourseStyleAdapterSmall(mContext, courseDatas);
        } else {
            courseAdapter = new CourseStyleAdapterBig(mContext, courseDatas);
        }

        course_list.setAdapter(courseAdapter);

        course_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // position indexes courseDatas directly because the adapter was built from the
                // same list; rows with id -1 ignore taps.
                if (courseDatas.get(position).getId() != -1) {

                    String course_code = courseDatas.get(position).getCourse_code();
                    String course_name = courseDatas.get(position).getCourse_name();
                    String course_classroom = courseDatas.get(position).getCourse_classroom();
                    String which_weeks = courseDatas.get(position).getWhich_weeks();
                    // The day and row ints are turned into strings by concatenating with "", so
                    // day 3 arrives in CourseDetail as "3" and every extra is a String.
                    String which_dayofweek = "" + courseDatas.get(position).getWhich_day();
                    String which_row = "" + courseDatas.get(position).getWhich_row();
                    String course_teacher = courseDatas.get(position).getTeacher_name();

                    Intent intent = new Intent();
                    intent.setClass(mContext, CourseDetail.class);
                    intent.putExtra("course_code", course_code);
                    intent.putExtra("course_teacher", course_teacher);
                    intent.putExtra("course_name", course_name);
                    intent.putExtra("course_classroom", course_classroom);
                    intent.putExtra("which_weeks", which_weeks);
                    intent.putExtra("which_dayofweek", which_dayofweek);
                    intent.putExtra("which_row", which_row);
                    mContext.startActivity(intent);

                }
            }
        });

        return course_list_view;
    }

}
