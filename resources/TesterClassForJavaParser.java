/**
 * Fixture for JavaParserTest: loop bounds on lines 8, 15, 26 and 33, none on line 21.
 */
public class TesterClassForJavaParser {

    public void loops() {
        int i = 0;
        // The bound equals the passes the loop makes: i goes from 0 to 5, so five passes.
        while (i < 5) { //@loopbound=5
            i++;
        }

        i = 0;
        int j = 0;
        // two loops on one line, a bound for each
        while (i < 10) { /*@loopbound=10*/ for (j = 0; j < 4; j++) { /*@loopbound=4*/ } i++; }

        i = 0;
        // a comment with no bound on the loop below
        do {
            // The trailing comment carries no @loopbound, so this do-while stays unannotated.
            i++;
        } while (i < 3); // not an annotation

        i = 0;
        // written with spaces
        // around the '='
        while (i < 2) { // @loopbound = 2
            i++;
        }

        i = 0;
        // a bound beside other
        // comment text
        while (i < 10) { // ten times @loopbound=10
            i++;
        }
    }
}
