package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvovio.app.modules.askaquestion.AddQuestionFragment;
import com.melvovio.app.modules.askaquestion.AskQuestionFragment;
import com.melvovio.app.modules.askaquestion.QuestionListFragment;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;
import com.melvovio.stubs.api.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The Ask a question module (types 102/106), from its cell on the event's launcher. */
@RunWith(BehindCheckRunner.class)
public class AskAQuestionTest {

    private static final String SESSION = "Open Q&A with the Team";

    private ApiStandIn api;

    @Before
    public void startApi() throws Exception {
        api = ApiStandIn.startFor(AppHost.app().getString(R.string.base_api_url));
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private static Activity openModule() throws Exception {
        return AppHost.tap(AppHost.launch(null, 12), "Ask a Question", 5);
    }

    private JsonObject standInQuestion(String description) {
        for (com.google.gson.JsonElement question : api.questions()) {
            if (description.equals(question.getAsJsonObject().get("question_description").getAsString())) {
                return question.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void landingListsTheQandASessions() throws Exception {
        Activity top = openModule();

        assertEquals(AskQuestionFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains(SESSION) && texts.contains("JUN 2") && texts.contains("02:30 PM"));
        assertTrue(texts.toString(), !texts.contains("Opening Keynote"));
        assertEquals("1", DatabaseHelper.queryFirstWhere("sessions", "id", "2003").getText("allowqanda"));
    }

    @Test
    public void sessionOpensItsQuestionsFromTheServer() throws Exception {
        Activity top = AppHost.tap(openModule(), SESSION, 5);

        assertEquals(QuestionListFragment.class.getName(), top.getIntent().getStringExtra("clazz"));
        assertEquals("2003", top.getIntent().getStringExtra("sessionid"));
        List<String> texts = AppHost.texts(top);
        assertTrue(texts.toString(), texts.contains("Will the slides be shared?") && texts.contains("Grace Hopper"));
        assertEquals("2003", DatabaseHelper.queryFirstWhere("question", "id", "5001").getText("question_sessionid"));
    }

    @Test
    public void askAQuestionSignedOut() throws Exception {
        Activity list = AppHost.tap(openModule(), SESSION, 5);
        Activity add = AppHost.tap(list, "ask_a_question_label_type_your_question", 4);
        assertEquals(AddQuestionFragment.class.getName(), add.getIntent().getStringExtra("clazz"));
        ((EditText) add.findViewById(R.id.et_name_attendee)).setText("Alan Turing");
        ((EditText) add.findViewById(R.id.et_company_attendee)).setText("Bletchley");
        ((EditText) add.findViewById(R.id.tv_question)).setText("How does sync work offline?");

        AppHost.menu(add, 9000, 4);

        JsonObject held = standInQuestion("How does sync work offline?");
        assertEquals("Alan Turing", held.get("question_askedbyname").getAsString());
        assertEquals("2003", held.get("question_sessionid").getAsString());
        assertTrue(add.isFinishing());
        list = AppHost.back(add, list, 4);
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("How does sync work offline?"));
        assertEquals("Alan Turing", DatabaseHelper.queryFirstWhere("question", "question_description",
                "How does sync work offline?").getText("question_askedbyname"));
    }
}
