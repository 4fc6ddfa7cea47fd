/*
 * Tests the program parser's public entry points: load_clauses reads a file written into a JUnit
 * temporary folder, while parse_term and parse_clause take single strings. Each case either
 * compares the parsed result by equality or string form, or checks that a ParseError is thrown
 * with an exact message.
 */
package net.selronor.prolog;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramParserTest {
        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();

        //Writes the given lines to a program file in the temporary folder
        File program_file(String... lines) throws Exception{
                // A fresh file per call, so one test can build several programs.
                File f = tmp.newFile();
                Files.write(f.toPath(), Arrays.asList(lines));
                return f;
        }

        @Test
        public void load_clauses_skips_comments_and_short_lines() throws Exception{
                List<Clause> clauses = ProgramParser.load_clauses(program_file(
                        "# family",
                        "ab",
                        "parent(tom,bob).",
                        "grandparent(X,Z) :- parent(X,Y), parent(Y,Z)."));
                // The '#' line and the two-character line give no clause, so only the two real
                // clauses remain, in file order.
                assertEquals("[parent(tom,bob)., grandparent(X,Z) :- parent(X,Y), parent(Y,Z).]", clauses.toString());

                // One bad line makes the whole load throw, even after a valid clause.
                File bad = program_file("parent(tom,bob).", "X(a).");
                assertThrows(ParseError.class, () -> ProgramParser.load_clauses(bad));
        }

        //Asserts that parsing s as a term fails with the given message
        void assert_parse_error(String s, String message){
                ParseError e = assertThrows(ParseError.class, () -> ProgramParser.parse_term(s));
                assertEquals(message, e.getMessage());
        }

        @Test
        public void parse_term_rules_and_errors() throws Exception{
                Term g = Term.newFunctor("g", Arrays.asList(Term.newConstant("a"), Term.newVariable("X")));
                // Spaces after commas are accepted, and the trailing period is not part of the
                // term.
                assertEquals(Term.newFunctor("f", Arrays.asList(g, Term.newConstant("b"))),
                        ProgramParser.parse_term("f(g(a, X), b)."));
                assertEquals("p(X) :- q(X,a), r.", ProgramParser.parse_clause("p(X) :- q(X,a), r.").toString());

                assert_parse_error("f(a", "')' expected");
                assert_parse_error("X(a)", "Variables must not have parameters.");
                assert_parse_error("(a)", "<> Illegal start of Term name");
                // A lone period is reported as an empty term.
                assert_parse_error(".", "Empty term");
        }
}
