/*
 * Drives the interactive front end with System.in replaced by canned text and System.out captured
 * into a byte buffer, then checks the captured text. main reads goals line by line, while
 * resolution_prompt is reached through reflection and steps through one goal's solutions under
 * single-character commands. A helper builds a Program from file lines and a goal. Another
 * collects every answer by asking a ResolutionTree for the next solution node after the last one
 * found, so unification results can be checked without the prompt.
 */
package net.selronor.prolog;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrologMainTest {
        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();

        /**
         * Saved when the test object is built so restore can reinstate them; JUnit 4 builds a new
         * instance for each test.
         */
        private final InputStream std_in = System.in;
        private final PrintStream std_out = System.out;
        /**
         * Both set_io calls in a test write here, so output builds up until reset is called.
         */
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @After
        public void restore(){
                System.setIn(std_in);
                System.setOut(std_out);
        }

        //Sets System.in to the given input and collects System.out
        void set_io(String input){
                System.setIn(new ByteArrayInputStream(input.getBytes()));
                System.setOut(new PrintStream(out, true));
        }

        //Builds a Program from a program file and a goal, as PrologMain.main does
        Program program(String goal, String... lines) throws Exception{
                File f = tmp.newFile();
                Files.write(f.toPath(), Arrays.asList(lines));
                return new Program(ProgramParser.load_clauses(f), ProgramParser.parse_term(goal));
        }

        void resolution_prompt(Program p) throws Exception{
                // The method is looked up by name and made accessible, then invoked with no
                // receiver, which only works for a static method; exceptions it throws arrive
                // wrapped in InvocationTargetException.
                Method m = PrologMain.class.getDeclaredMethod("resolution_prompt", Program.class);
                m.setAccessible(true);
                m.invoke(null, p);
        }

        @Test
        public void main_loop_reports_errors_and_ends_at_halt() throws Exception{
                // The input holds a malformed goal, a goal with no solution, halt, and one more
                // goal.
                set_io("f(a\nfoo(bar)\nhalt\nfoo(baz)\n");
                PrologMain.main(new String[0]);
                String o = out.toString();
                assertTrue(o.contains(":- ERROR: ')' expected\n"));
                assertTrue(o.contains(":- No more solutions.\n"));
                //The line after halt is not read
                assertEquals(o.indexOf("No more"), o.lastIndexOf("No more"));
                // The output ends with a bare prompt, so reading halt printed nothing.
                assertTrue(o.endsWith("No more solutions.\n:- "));

                //End of input ends the loop as halt does
                set_io("foo(bar)\n");
                // No assertion: the call only has to return once input runs out.
                PrologMain.main(new String[0]);
        }

        @Test
        public void goal_session_steps_through_solutions_and_commands() throws Exception{
                // Asks for every A and B that sum to two in successor notation; there are three:
                // zero+2, 1+1, 2+zero.
                Program p = program("plus(A,B,s(s(zero)))",
                        "plus(zero,Y,Y).",
                        "plus(s(X),Y,s(Z)) :- plus(X,Y,Z).");
                // The first solution is printed before any input is read. Then come two dump
                // commands, two auto-dump toggles and an unknown command, and three ';' reach the
                // second solution, the third, and the end.
                set_io("d\nD\nA\na\nx\n;\n;\n;\n");
                resolution_prompt(p);
                String o = out.toString();
                int i1 = o.indexOf("plus(zero,s(s(zero)),s(s(zero))) -- {");
                int i2 = o.indexOf("plus(s(zero),s(zero),s(s(zero))) -- {");
                int i3 = o.indexOf("plus(s(s(zero)),zero,s(s(zero))) -- {");
                // Answers come in clause order: the base clause gives A=zero first, and each
                // deeper recursion adds one s to A.
                assertTrue(0 <= i1 && i1 < i2 && i2 < i3);
                assertTrue(o.endsWith("? No more solutions.\n"));
                // One dump shows an empty resolvent, as at a solution node.
                assertTrue(o.contains("? >Eval: true Resolvent: [] Subst: "));
                // The other dump starts at the root, with the original query and no substitutions,
                // and prints child nodes indented below.
                assertTrue(o.contains("? >Eval: true Resolvent: [plus(A,B,s(s(zero)))] Subst: {}\n   |>Eval: "));
                assertTrue(o.contains("? Auto dump enabled\n? Auto dump disabled\n? Unknown cmd 'x'\n"));

                out.reset();
                set_io(".\n;\n");
                resolution_prompt(p);
                //'.' leaves the goal after its first solution
                String o2 = out.toString();
                assertEquals(o2.indexOf(" -- "), o2.lastIndexOf(" -- "));
                // Output ends at the prompt where '.' was typed, with no further message.
                assertTrue(o2.endsWith("}\n? "));

                //End of input leaves the goal
                set_io("");
                // No assertion: the call must return rather than block.
                resolution_prompt(p);
        }

        //Steps through the solutions as resolution_prompt does
        List<String> answers(Program p){
                List<String> answers = new LinkedList<String>();
                ResolutionTree rt = new ResolutionTree(p);
                ResolutionTree ignore = null;
                // A null argument starts the search, passing the last solution resumes after it,
                // and a null result ends the loop.
                while((rt = rt.getSolutionNode(ignore)) != null){
                        // Substitutions are applied to the query, so each answer is the goal with
                        // its variables filled in.
                        answers.add(PrologMain.exhaust_term(p.getQuery(),rt.getSubstitutions()).toString());
                        ignore = rt;
                }
                return answers;
        }

        @Test
        public void rule_body_goals_share_their_bindings() throws Exception{
                Program p = program("grandparent(tom,W)",
                        "parent(tom,bob).",
                        "parent(bob,ann).",
                        "parent(bob,pat).",
                        "parent(ann,joe).",
                        "grandparent(X,Z) :- parent(X,Y), parent(Y,Z).");
                // Y becomes bob in the first body goal, so the second goal finds bob's children
                // ann and pat; joe, ann's child, is not an answer.
                assertEquals(Arrays.asList("grandparent(tom,ann)", "grandparent(tom,pat)"), answers(p));
        }

        /**
         * The time limit turns a search that never ends, such as one binding Y to f(Y), into a
         * failure.
         */
        @Test(timeout = 10000)
        public void a_variable_found_twice_takes_one_binding() throws Exception{
                String[] facts = {"foo(a,b).", "same(X,X).", "pair(a,X)."};
                //Goal and clause variables bound to two different Terms
                assertEquals(Arrays.asList(), answers(program("foo(X,X)", facts)));
                // X is bound to a from the first argument and must then reject b.
                assertEquals(Arrays.asList(), answers(program("same(a,b)", facts)));
                //A later binding is matched against the earlier one
                assertEquals(Arrays.asList("pair(a,a)"), answers(program("pair(Y,Y)", facts)));
                // X takes f(Y) first; matching f(a) against it binds Y to a.
                assertEquals(Arrays.asList("same(f(a),f(a))"), answers(program("same(f(Y),f(a))", facts)));
                //No Variable is bound to a Term that holds it
                assertEquals(Arrays.asList(), answers(program("same(f(Y),Y)", facts)));
        }
}
