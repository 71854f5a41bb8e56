/*
 * Shows one course's details passed in the starting intent and the list of classmates taking it.
 * init first fills the list from the rows cached in CourseDetailDB, then, if MyApp.isNetGood,
 * starts CourseDetailThread to fetch the list from the server and replace the cached rows. The
 * thread reports back through CourseDetailHandler with message 0 (saved) or 1 (failed). On message
 * 0 the handler rereads the database on the main thread and refreshes the adapter. The thread and
 * handler share course_code, mCourseDetailDB, studentDatas and the progress bar.
 */
package com.pelralor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.adapter.StudentAdapter;
import com.pelralor.bean.StudentMatesItem;
import com.pelralor.control.ToastUtils;
import com.pelralor.db.CourseDetailDB;
import com.pelralor.li.model.StudentInfo;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详细信息
 *
 */
public class CourseDetail extends SwipeBackActivity {
    Context mContext;
    /**
     * course_code keys both the server request and the cached rows, together with the student
     * number and university id from preferences; course_name only sets the title.
     */
    String course_code = "",course_name = "";
    CourseDetailDB mCourseDetailDB;
    StudentAdapter mStudentAdapter;
    /**
     * Replaced by a fresh list from the database in init and again on each message 0, so it always
     * mirrors the cached rows rather than the raw server reply.
     */
    ArrayList<StudentMatesItem> studentDatas;
    /**
     * Created in init on the main thread, so handleMessage runs on the main thread, where touching
     * the views is allowed.
     */
    CourseDetailHandler handler;
    ProgressBar mProgressBar;
    ListView student_list;
    TextView student_list_title,detail_course_place,detail_course_section,
                     detail_course_teacher,detail_course_time;
    String course_teacher,course_classroom = "",which_weeks = "",
                            which_dayofweek = "",which_row = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail1);

        init();
    }

    /**
     * Must run after setContentView, because every findViewById below looks in that layout. The
     * starting intent must carry extras, or getExtras returns null and the next lines throw.
     */
    public void init()
    {
        mContext = this.getApplicationContext();
        mCourseDetailDB = new CourseDetailDB(mContext);
        studentDatas = new ArrayList<StudentMatesItem>();
        handler = new CourseDetailHandler();
        mProgressBar = (ProgressBar)
                findViewById(R.id.action_bar).findViewById(R.id.loading);
        student_list = (ListView)
                findViewById(R.id.student_list);
        student_list_title = (TextView)
                findViewById(R.id.student_list_title);
        detail_course_teacher = (TextView)
                findViewById(R.id.detail_course_teacher);
        detail_course_place = (TextView)
                findViewById(R.id.detail_course_place);
        detail_course_time = (TextView)
                findViewById(R.id.detail_course_time);
        detail_course_section = (TextView)
                findViewById(R.id.detail_course_section);

        Bundle extras = getIntent().getExtras();
        course_code = extras.getString("course_code");
        course_name = extras.getString("course_name");
        course_teacher = extras.getString("course_teacher");
        course_classroom = extras.getString("course_classroom");
        which_weeks = extras.getString("which_weeks");
        which_dayofweek = extras.getString("which_dayofweek");
        which_row = extras.getString("which_row");

        Utility.setTitle(this, course_name);
        Utility.enableBack(this);

        detail_course_teacher.setText(course_teacher);
        detail_course_place.setText(course_classroom);
        detail_course_time.setText(which_weeks);
        // Builds the weekday and period label, e.g. which_dayofweek "3" and which_row "5" give
        // "周3第5节".
        detail_course_section.setText("周"+which_dayofweek+"第"+which_row+"节");

        // The student number and the university id, turned into a string, form the row key with
        // course_code; the thread and handler read the same preferences so all three use one key.
        String student_id = Utility.getPrefString(getApplicationContext(),
                "studentNumber");
        int  university_id = Utility.getPrefInt(getApplicationContext(),
                "universityId");
        // The database is opened only around each read or write and closed right after.
        mCourseDetailDB.open();
        studentDatas = mCourseDetailDB.getStudnentList(student_id, ""+university_id,course_code);
        mCourseDetailDB.close();
        // The count comes from the cached rows, so it is 0 for a course whose classmates were
        // never fetched, until message 0 rereads it.
        student_list_title.setText("同学列表(共 "+studentDatas.size()+" 人)");
        mStudentAdapter = new StudentAdapter(mContext, studentDatas);
        student_list.setAdapter(mStudentAdapter);

        // Message 0 or 1 from the refresh thread hides this bar again, or no network at once.
        mProgressBar.setVisibility(View.VISIBLE);

        //check internet
        if(MyApp.isNetGood) {
            new Thread(new CourseDetailThread()).start();
        } else {
            ToastUtils.showLong(mContext, "网络未连接");
            mProgressBar.setVisibility(View.GONE);
        }

    }

    //获取课程同学并且保存到数据库
    class CourseDetailThread implements Runnable {
        /**
         * Runs off the main thread, so it never touches views and only signals the handler.
         * Everything in the try is one unit: parsing, deleting and saving.
         */
        @Override
        public void run() {

            try {
                String student_id = Utility.getPrefString(CourseDetail.this.getApplicationContext(),
                        "studentNumber");
                int  university_id = Utility.getPrefInt(CourseDetail.this.getApplicationContext(),
                        "universityId");

                //获取同学列表
                JSONObject reqJson = new JSONObject();
                // Read again with the activity as context; the key is the same "universityId" as
                // university_id above.
                int universityID = Utility.getPrefInt(CourseDetail.this,"universityId");
                // Request body has two fields: universityId and courseNumber.
                reqJson.put("universityId",universityID);
                reqJson.put("courseNumber",course_code);
                String resJsonString = NetHelper.oldRequest("ixiaoyuan/main/classmate",
                        reqJson.toString());

                // 回复不是同学列表（如服务器没有应答）或有一项不全时在删除之前就抛出，已存的同学留着
                JSONArray studentJsonArray = new JSONArray(resJsonString);
                ArrayList<StudentMatesItem> items = new ArrayList<StudentMatesItem>();
                for (int i=0;i<studentJsonArray.length();i++){
                    StudentInfo studentInfo = StudentInfoPrefUtil.getStudentInfoFromJson(studentJsonArray.getJSONObject(i));
                    String studentNum = studentInfo.getStudentNumber();
                    // The avatar key uses the last character of the student number, e.g. number
                    // "...34" for a male student gives "m4". The number must not be empty, or
                    // substring throws and nothing of the list is saved.
                    String tailNum = studentNum.substring(studentNum.length()-1);
                    String avatar;
                    if(studentInfo.getGender().equals("男")){
                        avatar = "m"+tailNum;
                    }
                    else{
                        avatar = "f"+tailNum;
                    }
                    studentInfo.setPictureUri(avatar);
                    StudentMatesItem item = new StudentMatesItem(
                            student_id,""+university_id,course_code,
                            studentInfo.getPictureUri(),  studentInfo.getStudentName(),
                            studentInfo.getGender(),
                            studentInfo.getAcademy(),
                            studentInfo.getMajor(),
                            studentInfo.getClassName());
                    items.add(item);
                }
                //先删除再写入
                mCourseDetailDB.open();
                mCourseDetailDB.delStudentCourse(student_id,""+university_id,course_code);
                for (StudentMatesItem item : items) mCourseDetailDB.saveStudent(item);
                mCourseDetailDB.close();
                // The message is sent only after every row is saved. If anything above throws,
                // message 1 tells the user and the cached list stays on screen.
                handler.sendEmptyMessage(0);

            }catch(Exception e){
                // Closing here also covers a failure between open and close, so the database is
                // not left open.
                mCourseDetailDB.close();
                handler.sendEmptyMessage(1);
            }

        }


        /**
         * Gives min plus nextInt(max) modulo (max - min + 1); e.g. min 1, max 10: nextInt(10)
         * yields 0..9, the modulo keeps 0..9, and adding 1 gives 1..10. max must be positive or
         * nextInt throws.
         */
        public int getRandomNum(int min,int max){
            Random random = new Random();
            int num = random.nextInt(max) % (max - min + 1) + min;
            return num;
        }
    }

    class CourseDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 0 means the fetched list was saved, 1 means the fetch or save failed; other values
            // are ignored.
            switch (msg.what){
                case 0:

                    // Empties the old list before the field is pointed at a freshly read one.
                    studentDatas.clear();
                    String student_id = Utility.getPrefString(CourseDetail.this.getApplicationContext(),
                            "studentNumber");
                    int  university_id = Utility.getPrefInt(CourseDetail.this.getApplicationContext(),
                            "universityId");
                    mCourseDetailDB.open();
                    studentDatas = mCourseDetailDB.getStudnentList(student_id, ""+university_id,course_code);
                    mCourseDetailDB.close();
                    student_list_title.setText("同学列表(共 "+studentDatas.size()+" 人)");
                    // Hands the new list to the adapter, since the field now refers to a different
                    // object than the one passed in init.
                    mStudentAdapter.notifyDataSetChanged(studentDatas);
                    mProgressBar.setVisibility(View.GONE);

                    break;

                case 1:
                    ToastUtils.showLong(mContext, "获取同学列表失败");
                    mProgressBar.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are called as a pair so the statistics library can time
        // this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
