/*
 * Drives the quiz and poll screens from a logged-in main screen and checks what they show, the
 * alerts they raise and the answers the backend records. Every test runs with Asia/Kolkata as the
 * default zone. System.out is also copied into a buffer, so console() can check the lines printed
 * when answers are stored and requests are sent; @After puts both back. The helpers chain
 * together: quizList opens the quiz list, open taps a row into the instructions, and start taps
 * START into the answering screen. The answering screen's controller is kept in answering so a
 * test can pause and resume it. choose, submit and ticked work on option rows by their 1-based
 * number.
 */
package com.garvenor.mid_dermacon;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.mid_dermacon.activities.MainActivity;
import com.garvenor.mid_dermacon.activities.PollAnsweringActivity;
import com.garvenor.mid_dermacon.activities.QuizAnsweringActivity;
import com.garvenor.mid_dermacon.activities.QuizInstructionsActivity;
import com.garvenor.mid_dermacon.http.RequestSubmitQuiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quiz list, instructions, answering against the clock, and polls, driven through the real screens. */
public class QuizPollTest extends AppTest {
    /**
     * Rows for options 1 to 6; choose(screen, n) clicks OPTIONS[n - 1], so index 0 is option A.
     */
    private static final int[] OPTIONS = {R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6};
    /**
     * Tick images that match OPTIONS position by position; ticked reads them to report the chosen
     * option.
     */
    private static final int[] TICKS = {R.id.img_opt1, R.id.img_opt2, R.id.img_opt3, R.id.img_opt4, R.id.img_opt5, R.id.img_opt6};
    /**
     * The default zone from before the test; restore puts it back so the change does not leak into
     * other tests in the same JVM.
     */
    private TimeZone zone;
    /**
     * The System.out that indianTimeAndConsole replaces; every byte still reaches it, and restore
     * reinstates it.
     */
    private PrintStream out;
    /** What the stand-in prints, e.g. the answers it stores. */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Controller of the answering screen that start builds; it is kept so a test can drive the
     * screen's lifecycle, as pause().resume() does.
     */
    private ActivityController<QuizAnsweringActivity> answering;

    /**
     * Shown times depend on the default zone, which is UTC+5:30 here, so a quiz starting at 10:00
     * UTC is listed as 03:30 PM. The new stream copies each byte to the old stream and to console.
     * It takes the buffer's lock, which console() also takes when it reads, and flushes
     * automatically.
     */
    @Before
    public void indianTimeAndConsole() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    /**
     * Runs even when a test fails, so the next test starts with the original zone and stream.
     */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.setOut(out);
    }

    @Test
    public void quizListShowsEachQuizAndReloadsWhenALaterOneStarts() throws Exception {
        MainActivity main = quizList();
        RecyclerView list = list(main);
        // Row 0 splits its date into day, month and year, then shows status, title and start time
        // in Kolkata time.
        assertEquals(Arrays.asList("01", "Dec", "2026", "Active", "Acne Quiz", "05:30 AM"), visibleTexts(list.getChildAt(0)));
        // The later quiz starts at 10:00 UTC, as the next lines compute; 10:00 plus 5:30 gives
        // 15:30, shown as 03:30 PM.
        assertEquals(Arrays.asList("01", "Jan", "2099", "Upcoming", "Closing Quiz (later)", "03:30 PM"), visibleTexts(list.getChildAt(1)));

        // A pull to refresh must bring up a new loader; loads waits for it to close before the
        // clock moves on.
        assertTrue(loads(() -> pullToRefresh(list)));
        // Milliseconds from now until the later quiz starts, computed in UTC so the test's zone
        // does not shift it.
        long startsIn = utc("01-01-2099 10:00:00") - System.currentTimeMillis();
        // One minute before the start nothing reloads; another 120000 ms puts the clock a minute
        // past the start, and then the list loads again and still has both quizzes.
        assertFalse(loads(() -> advance(startsIn - 60000)));
        assertTrue(loads(() -> advance(120000)));
        assertEquals(2, list.getChildCount());

        // Row 0 is the active quiz, so its instructions show the title, the text and the START
        // button.
        QuizInstructionsActivity instructions = open(main, 0);
        assertEquals(Arrays.asList("Acne Quiz", "Three questions on acne. You have 20 seconds per question.", "START"),
                visibleTexts(instructions.getWindow().getDecorView()));
    }

    @Test
    public void quizIsAnsweredQuestionByQuestionAgainstTheClock() throws Exception {
        // The first question starts at 20 sec; waiting until it shows 18 sec lets two seconds pass
        // before an answer is chosen.
        QuizAnsweringActivity quiz = start(open(quizList(), 0));
        View banner = quiz.findViewById(R.id.img_banner);
        assertEquals(Arrays.asList("20 sec", "Question 1", "Which is a topical retinoid?", "A: Clindamycin", "B: Adapalene",
                "C: Benzoyl peroxide", "D: Azelaic acid", "SUBMIT"), visibleTexts(quiz.getWindow().getDecorView()));
        // The first question has no picture, so its banner stays hidden.
        assertEquals(View.GONE, banner.getVisibility());
        countdownShows(quiz, "18 sec");
        // Choosing 1 and then 2 leaves only 2 ticked, because a new choice replaces the earlier
        // one.
        choose(quiz, 1);
        choose(quiz, 2);
        assertEquals(Arrays.asList(2), ticked(quiz));
        submit(quiz);

        // the picture's question counts down once its picture has loaded, and moves on when time runs out
        assertEquals(Arrays.asList("20 sec", "Question 2", "Identify the lesion shown.", "A: Open comedone", "B: Papule",
                "C: Pustule", "D: Nodule", "E: Cyst", "F: Scar", "SUBMIT"), visibleTexts(quiz.getWindow().getDecorView()));
        // The second question shows its banner, and no tick carries over from question 1.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList(), ticked(quiz));
        // Nothing is chosen here; after 1 sec the time runs out and the screen moves to question 3
        // on its own.
        countdownShows(quiz, "1 sec");
        waitUntil(() -> title(quiz).equals("Question 3"), 100);
        assertEquals(Arrays.asList("20 sec", "Question 3", "Isotretinoin is teratogenic.", "A: True", "B: False", "SUBMIT"),
                visibleTexts(quiz.getWindow().getDecorView()));

        // an unanswered question is not sent; its clock runs on
        submit(quiz);
        // Submitting with nothing chosen only raises an alert; the stored answers below show
        // question 13 answered once, later.
        assertEquals(Arrays.asList("Quiz", "Please select answer and submit", "OK"), alertTexts());
        pressOk();
        countdownShows(quiz, "19 sec");
        choose(quiz, 1);
        submit(quiz);
        assertEquals(Arrays.asList("Success", "Thanks for participating, your answers have been submitted successfully!", "OK"), alertTexts());
        // Worked times: question 11 answered at 18 sec is stored with time 3, and question 13 at
        // 19 sec with time 2, which is one more than the seconds gone from 20. Question 12 timed
        // out and is stored with an empty answer and the full 20.
        assertTrue(console().contains("quiz 1 answers stored: [{\"answer\":\"2\",\"question_id\":\"11\",\"answer_time\":\"3\"},"
                + "{\"answer\":\"\",\"question_id\":\"12\",\"answer_time\":\"20\"},{\"answer\":\"1\",\"question_id\":\"13\",\"answer_time\":\"2\"}]"));
        // back from the background, the submitted quiz neither counts down nor goes out again
        answering.pause().resume();
        advance(30000);
        waitForTasks();
        // Splitting on the request line gives one more piece than it has matches, so 1 means
        // exactly one submit went out.
        assertEquals(1, console().split("POST quiz/submit_quiz").length - 1);
        pressOk();
        // OK on the success alert closes the answering screen.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void aSecondAttemptIsRefusedWithTheServersMessage() throws Exception {
        MainActivity main = quizList();
        // Submitting through the request object records an attempt at quiz 1 before this screen
        // sends its own.
        QuizAnsweringActivity quiz = start(open(main, 0));
        // meanwhile the quiz is taken on another device
        new RequestSubmitQuiz(RuntimeEnvironment.getApplication()).requestInit("1",
                "[{\"answer\":\"1\",\"question_id\":\"11\",\"answer_time\":\"4\"}]");
        // All three questions are answered at 19 sec; the last submit gets the server's refusal.
        for (int q = 0; q < 3; q++) {
            countdownShows(quiz, "19 sec");
            choose(quiz, 1);
            submit(quiz);
        }
        assertEquals(Arrays.asList("Failed", "You have already attempted this quiz", "OK"), alertTexts());
        pressOk();
        assertTrue(quiz.isFinishing());

        // Reopening the quiz that was taken shows the refusal as a message and hides START, so the
        // quiz cannot be begun again.
        QuizInstructionsActivity instructions = open(main, 0);
        assertEquals(Arrays.asList("Message", "You have already attempted this quiz", "OK"), alertTexts());
        assertEquals(View.GONE, instructions.findViewById(R.id.txt_start).getVisibility());
        pressOk();
        assertTrue(instructions.isFinishing());

        // Row 1 has not started, so its instructions say so and show only the title and the
        // status.
        instructions = open(main, 1);
        assertEquals(Arrays.asList("Message", "This quiz has not started yet", "OK"), alertTexts());
        assertEquals(Arrays.asList("Closing Quiz (later)", "Upcoming"), visibleTexts(instructions.getWindow().getDecorView()));
    }

    /** A reload waiting for a quiz's or poll's start does not outlive the screen that is left. */
    @Test
    public void leftListsDoNotReloadAtAStart() throws Exception {
        // Moves poll 2's start later, so a reload waiting for it is still pending when the poll
        // list is left.
        serverData("polls").get("2").put("start_on", "01-01-2099 10:00:00");
        MainActivity main = quizList();
        main.navPolls();
        waitUntil(() -> list(main).getChildCount() == 2, 100);
        waitForLoaders();
        main.navNews();
        waitForLoaders();
        // Counted after the switch to news; if a list that was left still reloaded, the count
        // would grow once the clock passes the start by a minute.
        long before = loadersShown();
        advance(utc("01-01-2099 10:00:00") - System.currentTimeMillis() + 60000);
        waitForTasks();
        assertEquals(before, loadersShown());
    }

    @Test
    public void pollIsAnsweredAndSubmittedOnce() throws Exception {
        logIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.navPolls();
        RecyclerView list = list(main);
        waitUntil(() -> list.getChildCount() == 2, 100);
        // Poll rows show the status, the title, and the start date and time on one line.
        assertEquals(Arrays.asList("Active", "Psoriasis Practice Poll", "01 Dec 2026 05:30 AM"), visibleTexts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Active", "Feedback Poll (coming soon)", "01 Dec 2026 05:30 AM"), visibleTexts(list.getChildAt(1)));

        // Row 1 has no questions, so tapping it raises an alert and opens no screen.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Error", "Poll questions not available", "OK"), alertTexts());
        pressOk();

        list.getChildAt(0).performClick();
        PollAnsweringActivity poll = launch(PollAnsweringActivity.class, nextStarted(main));
        assertEquals(Arrays.asList("Question 1", "Your first-line systemic therapy?", "A: Methotrexate", "B: Cyclosporine",
                "C: Acitretin", "D: Apremilast", "SUBMIT"), visibleTexts(poll.getWindow().getDecorView()));
        // Polls use the same alert as quizzes when nothing is chosen.
        submit(poll);
        assertEquals(Arrays.asList("Quiz", "Please select answer and submit", "OK"), alertTexts());
        pressOk();
        choose(poll, 3);
        assertEquals(Arrays.asList(3), ticked(poll));
        submit(poll);
        assertEquals(Arrays.asList("Question 2", "How often do you use biologics?", "A: Never", "B: Rarely", "C: Often", "SUBMIT"),
                visibleTexts(poll.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, poll.findViewById(R.id.img_banner).getVisibility());
        assertEquals(Arrays.asList(), ticked(poll));
        choose(poll, 1);
        submit(poll);
        assertEquals(Arrays.asList("Success", "Thanks for participating, your answers have been submitted successfully!", "OK"), alertTexts());
        // Poll answers carry only the answer and question_id, with no answer_time.
        assertTrue(console().contains("poll 1 answers stored: [{\"answer\":\"3\",\"question_id\":\"21\"},{\"answer\":\"1\",\"question_id\":\"22\"}]"));
        pressOk();
        assertTrue(poll.isFinishing());

        // Tapping the answered poll again brings a refusal message.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Message", "You have already attempted this poll", "OK"), alertTexts());
    }

    // ---- helpers

    /** The main screen on QUIZ once its list shows both quizzes and its loaders have closed. */
    private MainActivity quizList() throws Exception {
        logIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.navQuiz();
        waitUntil(() -> list(main).getChildCount() == 2, 100);
        waitForLoaders();
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        // Every lookup first lets 50 ms pass, so callers who read rows right after an action see
        // the list as it is after that time.
        advance(50);
        return main.findViewById(R.id.main_contents).findViewById(R.id.recyclerview);
    }

    /** Taps a quiz row, opens the instructions it starts and waits for their loader to close. */
    private static QuizInstructionsActivity open(MainActivity main, int row) throws Exception {
        list(main).getChildAt(row).performClick();
        // The intent that the tap started is launched as a real activity.
        QuizInstructionsActivity instructions = launch(QuizInstructionsActivity.class, shadowOf(main).getNextStartedActivity());
        waitForLoaders();
        return instructions;
    }

    /** Taps Start once the server has allowed it and opens the first question. */
    private QuizAnsweringActivity start(QuizInstructionsActivity instructions) throws Exception {
        View start = instructions.findViewById(R.id.txt_start);
        // START shows only once the server allows the quiz; the refused case keeps it hidden.
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // setup creates, starts and resumes the screen; the controller stays in answering for
        // later lifecycle calls.
        answering = Robolectric.buildActivity(QuizAnsweringActivity.class, nextStarted(instructions)).setup();
        return answering.get();
    }

    /** Whether the action makes the list load again: a new loader shows. Waits for the load to end. */
    private static boolean loads(Runnable action) throws Exception {
        // The count is compared right after the action, so only a load that begins during the
        // action counts.
        long before = loadersShown();
        action.run();
        if (loadersShown() == before) {
            return false;
        }
        waitForLoaders();
        return true;
    }

    private static void choose(Activity screen, int option) {
        // option is 1-based; 0 or any value above 6 throws ArrayIndexOutOfBoundsException.
        screen.findViewById(OPTIONS[option - 1]).performClick();
    }

    private static void submit(Activity screen) {
        screen.findViewById(R.id.txt_submit).performClick();
    }

    /** The options (1-6) that show the chosen tick. */
    private static List<Integer> ticked(Activity screen) {
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < TICKS.length; i++) {
            ImageView tick = screen.findViewById(TICKS[i]);
            // An option counts as ticked when its image was made from the selected-tick drawable.
            if (shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.icon_add_tick_selected) {
                ticked.add(i + 1);
            }
        }
        return ticked;
    }

    /** Lets time pass until the countdown shows the text (it moves once a second). */
    private static void countdownShows(Activity screen, String text) throws Exception {
        waitUntil(() -> counter(screen).equals(text), 100);
    }

    private static String counter(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_counter)).getText().toString();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_toolbar_title)).getText().toString();
    }

    /**
     * Reads under the same lock the copying stream writes under.
     */
    private String console() {
        synchronized (console) {
            return console.toString();
        }
    }

    private static long utc(String date) throws Exception {
        // UTC is set so the result does not depend on the zone set in indianTimeAndConsole.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date).getTime();
    }
}
